/*
 * Reads a script resource made of length-prefixed text fields, each stored as byte pairs and
 * decoded by one fixed formula, plus a few single-byte flags, all inside the constructor. wrapText
 * splits the intro and outro texts at newlines, and only the line that lookupDeviceIndex picks for
 * the given model is kept. The last field is cut at '|' characters into segments, whose inclusive
 * bounds getSegment uses. An IOException stops reading early and leaves the later fields at their
 * defaults; the getters only return what was stored.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class ScriptLoader
{
	private String introText;
	private String outroText;
	/**
	 * primaryValue, secondaryValue and tertiaryValue hold numbers parsed from text fields and stay
	 * 0 when their field is empty.
	 */
	private int primaryValue;
	private int secondaryValue;
	private boolean autoPlay;
	private boolean looping;
	private int tertiaryValue;
	
	private String footer;
	private String subtitle;
	
	private String header; 
	
	private byte segmentCount;
	/**
	 * segmentStarts and segmentEnds hold inclusive character positions into segmentText, one pair
	 * per '|'-separated segment.
	 */
	private short segmentStarts[];
	private short segmentEnds[];
	/**
	 * Decoded text of the last field, including its '|' separators.
	 */
	private String segmentText;
	
	/**
	 * The single line kept from introText for the device model.
	 */
	private String introLine;
	private String outroLine;
	
	/**
	 * model is a device model name; it picks which line of the intro and outro texts is kept.
	 */
	public ScriptLoader(String resourceName,String model)
	{
		 InputStream inputstream = null;
		 // The reads must match the resource layout exactly, since no field carries a tag: header,
		 // footer, two flag bytes, two skipped bytes, then the numeric and text fields.
		 try
	        {
	            // getClass() on the name yields String's class, so a name without a leading '/' is
	            // resolved relative to that class's package.
	            inputstream = resourceName.getClass().getResourceAsStream(resourceName);
	            DataInputStream datainputstream = new DataInputStream(inputstream);
	            
	            // each text field is a two-byte length followed by shifted UTF-16 pairs
	            int addr = datainputstream.readUnsignedByte() << 8;
	            // The length counts bytes and is big-endian, so the field holds addr/2 characters;
	            // 0x01 then 0x04 gives 260 bytes and 130 characters.
	            addr += datainputstream.readUnsignedByte();
	            byte byte0[] = new byte[addr];
	            datainputstream.readFully(byte0);
	            StringBuffer stringbuffer = new StringBuffer();
	            for(int i = 0; i < addr; i += 2)
	                stringbuffer.append((char)((byte0[i] - 7 << 8) + (byte0[i + 1] + 9 & 0xff)));
	            this.header = new String(stringbuffer);
	    
	            addr = datainputstream.readUnsignedByte() << 8;
	            addr += datainputstream.readUnsignedByte();
	            byte0 = new byte[addr];
	            datainputstream.readFully(byte0);
	            stringbuffer = new StringBuffer();
	            for(int i = 0; i < addr; i += 2)
	                stringbuffer.append((char)((byte0[i] - 7 << 8) + (byte0[i + 1] + 9 & 0xff)));
	            this.footer = new String(stringbuffer);
	        
	            // Only a byte of exactly 1 counts as true; the two bytes after the flags are read
	            // only to keep the stream aligned.
	            this.autoPlay = datainputstream.readUnsignedByte() == 1;
	            this.looping = datainputstream.readUnsignedByte() == 1;
	            datainputstream.readUnsignedByte();
	            datainputstream.readUnsignedByte();
	           
	            
	            addr = datainputstream.readUnsignedByte() << 8;
	            addr += datainputstream.readUnsignedByte();
	            byte0 = new byte[addr];
	            datainputstream.readFully(byte0);
	            stringbuffer = new StringBuffer();
	            for(int i = 0; i < addr; i += 2)
	                stringbuffer.append((char)((byte0[i] - 7 << 8) + (byte0[i + 1] + 9 & 0xff)));
	            String s1 = new String(stringbuffer);
	            // An empty field leaves the value at 0; text that is not a number throws
	            // NumberFormatException, which the IOException handler does not catch.
	            if(!s1.equals(""))
	                this.primaryValue = Integer.parseInt(s1);

	            addr = datainputstream.readUnsignedByte() << 8;
	            addr += datainputstream.readUnsignedByte();
	            byte0 = new byte[addr];
	            datainputstream.readFully(byte0);
	            stringbuffer = new StringBuffer();
	            for(int i = 0; i < addr; i += 2)
	                stringbuffer.append((char)((byte0[i] - 7 << 8) + (byte0[i + 1] + 9 & 0xff)));
	            s1 = new String(stringbuffer);
	            if(!s1.equals(""))
	                this.secondaryValue = Integer.parseInt(s1);
	           
	           
	            addr = datainputstream.readUnsignedByte() << 8;
	            addr += datainputstream.readUnsignedByte();
	            byte0 = new byte[addr];
	            datainputstream.readFully(byte0);
	            stringbuffer = new StringBuffer();
	            for(int i = 0; i < addr; i += 2)
	                stringbuffer.append((char)((byte0[i] - 7 << 8) + (byte0[i + 1] + 9 & 0xff)));
	            this.introText = new String(stringbuffer);
	          
	            // one line per device model; the first line is the fallback
	            if(!this.introText.equals("") && this.introText != null)
	            {
	                // With a width of 1000 pixels, lines normally split only at newlines.
	                String as[] = wrapText(this.introText, 1000, Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL), '\n');
	                if(as.length > 1 && lookupDeviceIndex(model) < as.length)
	                    this.introLine = as[lookupDeviceIndex(model)];
	                else
	                    this.introLine = as[0];
	            }
	
	            addr = datainputstream.readUnsignedByte() << 8;
	            addr += datainputstream.readUnsignedByte();
	            byte0 = new byte[addr];
	            datainputstream.readFully(byte0);
	            stringbuffer = new StringBuffer();
	            for(int i = 0; i < addr; i += 2)
	                stringbuffer.append((char)((byte0[i] - 7 << 8) + (byte0[i + 1] + 9 & 0xff)));
	            this.outroText = new String(stringbuffer);
	            if(!this.outroText.equals("") && this.outroText != null)
	            {
	                // The outro line is chosen by the same rule as the intro line.
	                String as1[] = wrapText(this.outroText, 1000, Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL), '\n');
	                if(as1.length > 1 && lookupDeviceIndex(model) < as1.length)
	                    this.outroLine = as1[lookupDeviceIndex(model)];
	                else
	                    this.outroLine = as1[0];
	            }
	            
	            addr = datainputstream.readUnsignedByte() << 8;
	            addr += datainputstream.readUnsignedByte();
	            byte0 = new byte[addr];
	            datainputstream.readFully(byte0);
	            stringbuffer = new StringBuffer();
	            for(int i = 0; i < addr; i += 2)
	                stringbuffer.append((char)((byte0[i] - 7 << 8) + (byte0[i + 1] + 9 & 0xff)));
	            // Decoded and discarded so that the next field starts at the right byte.
	            new String(stringbuffer);
	            
	            addr = datainputstream.readUnsignedByte() << 8;
	            addr += datainputstream.readUnsignedByte();
	            byte0 = new byte[addr];
	            datainputstream.readFully(byte0);
	            stringbuffer = new StringBuffer();
	            for(int i = 0; i < addr; i += 2)
	                stringbuffer.append((char)((byte0[i] - 7 << 8) + (byte0[i + 1] + 9 & 0xff)));
	            s1 = new String(stringbuffer);
	            if(!s1.equals(""))
	                this.tertiaryValue = Integer.parseInt(s1);
	            
	            addr = datainputstream.readUnsignedByte() << 8;
	            addr += datainputstream.readUnsignedByte();
	            byte0 = new byte[addr];
	            datainputstream.readFully(byte0);
	            stringbuffer = new StringBuffer();
	            for(int i = 0; i < addr; i += 2)
	                stringbuffer.append((char)((byte0[i] - 7 << 8) + (byte0[i + 1] + 9 & 0xff)));
	            String s2 = new String(stringbuffer);
	            if(!s2.equals(""))
	                Integer.parseInt(s2);
	          
	           
	            addr = datainputstream.readUnsignedByte() << 8;
	            addr += datainputstream.readUnsignedByte();
	            byte0 = new byte[addr];
	            datainputstream.readFully(byte0);
	            stringbuffer = new StringBuffer();
	            for(int i = 0; i < addr; i += 2)
	                stringbuffer.append((char)((byte0[i] - 7 << 8) + (byte0[i + 1] + 9 & 0xff)));
	            this.subtitle = new String(stringbuffer);
	            
	            // Read as a signed byte, so the stored count must stay below 128.
	            this.segmentCount = datainputstream.readByte();
	            int j = datainputstream.readUnsignedByte() << 8;
	            j += datainputstream.readUnsignedByte();
	            // One more slot than separators, since n separators split the text into n+1
	            // segments.
	            this.segmentStarts = new short[this.segmentCount + 1];
	            this.segmentEnds = new short[this.segmentCount + 1];
	            byte byte1[] = new byte[j];
	            // Uses the same length prefix and pair decoding as the other texts.
	            datainputstream.readFully(byte1);
	            stringbuffer = new StringBuffer();
	            for(int i = 0; i < j; i += 2)
	                stringbuffer.append((char)((byte1[i] - 7 << 8) + (byte1[i + 1] + 9 & 0xff)));
	            this.segmentText = new String(stringbuffer);
	            // segments are separated by '|'
	            byte segment = 0;
	            int k = -1;
	            int i = 0;
	            do
	            {
	                // j is a byte count, so j >> 1 is the number of characters.
	                if(i >= j >> 1)
	                    break;
	                if(stringbuffer.charAt(i) == '|')
	                {
	                    // Example: "ab|c" stores segment 0 as 0 to 1 and sets k to 2; after the
	                    // loop, segment 1 becomes 3 to 3.
	                    this.segmentStarts[segment] = (short)(k + 1);
	                    this.segmentEnds[segment] = (short)(i - 1);
	                    segment++;
	                    k = i;
	                }
	                i++;
	            } while(true);
	            // The text after the last '|' is the final segment, ending at the last character;
	            // with no '|' at all it spans the whole text.
	            this.segmentStarts[segment] = (short)(k + 1);
	            this.segmentEnds[segment] = (short)((j >> 1) - 1);
	        }
	        catch(IOException ioexception) { }
	        finally
	        {
	            // the stream is closed whether or not the read finished
	            try { if(inputstream != null) inputstream.close(); } catch(IOException ioexception) { }
	        }

	}

	public final int getPrimaryValue()
	{
		return primaryValue;
	}

	public final int getSecondaryValue()
	{
		return secondaryValue;
	}
	
	public final boolean isLooping()
	{
		return looping;
	}
	
	public final String getHeader() { return header; }
	
	/**
	 * The end is inclusive, hence the +1; an empty segment, such as the middle of "a||b", has
	 * start 2 and end 1 and yields "".
	 */
	public final String getSegment(int i){
		return segmentText.substring(segmentStarts[i], segmentEnds[i]+1);
	}
	
	public final String getIntroLine(){
		return this.introLine;
	}
	
	public final String getOutroLine(){
		return this.outroLine;
	}
	
	/**
	 * Maps a lowercased model name to a line index from 0 to 49, with a few indexes accepting two
	 * spellings; any name not listed also returns 0.
	 */
	private static int lookupDeviceIndex(String model)
	{
        // Lowercasing first makes matching case-insensitive, and a null model throws
        // NullPointerException.
        String s=model.toLowerCase();
        if(s.equals("n7210") )
            return 0;
        if(s.equals("n7260") )
            return 1;
        if(s.equals("n6101") )
            return 2;
        if(s.equals("n7610") )
            return 3;
        if(s.equals("qd") )
            return 4;
        if(s.equals("n7370") )
            return 5;
        if(s.equals("n73") )
            return 6;
        if(s.equals("n6230i") || s.equals("n6230"))
            return 7;
        if(s.equals("n5500") )
            return 8;
        if(s.equals("n3650") )
            return 9;
        if(s.equals("e62") )
            return 10;
        if(s.equals("5800xm") )
            return 11;
        if(s.equals("c650") )
            return 12;
        if(s.equals("l6") )
            return 13;
        if(s.equals("v600") )
            return 14;
        if(s.equals("e398") )
            return 15;
        if(s.equals("k1") )
            return 16;
        if(s.equals("l7") )
            return 17;
        if(s.equals("e680") )
            return 18;
        if(s.equals("e6") )
            return 19;
        if(s.equals("e2") )
            return 20;
        if(s.equals("v8") )
            return 21;
        if(s.equals("k300") )
            return 22;
        if(s.equals("k506") )
            return 23;
        if(s.equals("k700c") || s.equals("k700"))
            return 24;
        if(s.equals("s700") )
            return 25;
        if(s.equals("k790") || s.equals("k790c"))
            return 26;
        if(s.equals("w958") || s.equals("w958c"))
            return 27;
        if(s.equals("x108") )
            return 28;
        if(s.equals("e108") )
            return 29;
        if(s.equals("e258") )
            return 30;
        if(s.equals("d508") )
            return 31;
        if(s.equals("d608") )
            return 32;
        if(s.equals("p318") )
            return 33;
        if(s.equals("w629") )
            return 34;
        if(s.equals("x800") )
            return 35;
        if(s.equals("mx6") )
            return 36;
        if(s.equals("s1") )
            return 37;
        if(s.equals("kg90n") )
            return 38;
        if(s.equals("kg70") )
            return 39;
        if(s.equals("kg90") )
            return 40;
        if(s.equals("kg77") )
            return 41;
        if(s.equals("p908") )
            return 42;
        if(s.equals("a760") )
            return 43;
        if(s.equals("a668") )
            return 44;
        if(s.equals("v878") )
            return 45;
        if(s.equals("v800") )
            return 46;
        if(s.equals("s9") )
            return 47;
        if(s.equals("el71") )
            return 48;
        if(s.equals("e767") )
            return 49;
        return 0;
    }
	
    /**
     * Splits text into lines at '\n' and wherever the next character would make the line wider
     * than maxWidth pixels. Example: "a\n\nb" gives "a", "", "b"; a trailing newline adds no
     * empty line.
     */
    private static String[] wrapText(String text, int maxWidth, Font font, char c)
        {
            Vector vector = new Vector();
            int j = 0;
            int k = text.length();
            // l is the start of the current line; each pass adds exactly one line.
            for(int l = 0; l < k;)
            {
                // A newline at the start of a line yields an empty line and is consumed.
                if(text.charAt(l) == '\n')
                {
                    vector.addElement("");
                    l++;
                    continue;
                }
                boolean lineEnded = false;
                // Each line keeps at least its first character, even if that character alone is
                // wider than maxWidth.
                for(int i1 = 1; l + i1 < k; i1++)
                {
                    // A newline ends the line before it and is skipped, so it never appears in the
                    // output.
                    if(text.charAt(l + i1) == '\n')
                    {
                        vector.addElement(text.substring(l, l + i1));
                        l += i1 + 1;
                        lineEnded = true;
                        break;
                    }
                    // Measures the width of characters l through l+i1 inclusive; once it exceeds
                    // maxWidth, the line stops before character l+i1, which starts the next line.
                    if(font.charsWidth(text.toCharArray(), l, i1 + 1) > maxWidth)
                    {
                        vector.addElement(text.substring(l, l + i1));
                        // l advances by i1 without skipping anything, unlike the newline case.
                        l += i1;
                        lineEnded = true;
                        break;
                    }
                }

                // No break point was found, so the rest of the text is the last line; this also
                // covers a single remaining character.
                if(!lineEnded)
                {
                    vector.addElement(text.substring(l));
                    break;
                }
            }

            // j is reused as the line count.
            String as[] = new String[j = vector.size()];
            for(int j1 = 0; j1 < j; j1++)
                as[j1] = (String)vector.elementAt(j1);

            return as;
        }
}
