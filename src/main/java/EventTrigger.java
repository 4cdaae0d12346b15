/**
 * Holds one scripted event: key/value conditions on GameCanvas tables, messages, and key/value
 * effects on the same tables. checkConditions follows parent links while triggerCount is zero,
 * then tests the reached trigger's conditions and returns its id, or -2 on any failure. advance is
 * a phase machine that takes one step per call, showing messages, applying effects and updating
 * triggerCount while gameCanvas.hasPendingCall stays true. The constructor leaves every array
 * null, so they must be assigned before advance, addCondition or addEffect run.
 */
public final class EventTrigger
{
   /**
    * Returns the position of the first trigger whose triggerId equals id, or -1 when none does.
    */
   public static int indexOfTrigger(int id, GameCanvas gameCanvas)
   {
int j;
	j = 0;

	do
	{
		if(j >= gameCanvas.eventList.length)
			break;
		if(gameCanvas.eventList[j].triggerId == id)
			return j;
		j++;
	}
	while(true);

	return -1;
	}
    public final int checkConditions(GameCanvas gameCanvas)
    {
        EventTrigger trigger;
        // a used-up trigger defers to its linked trigger
        for(trigger = this; trigger.triggerCount == 0; trigger = gameCanvas.eventList[trigger.parentIndex])
        {
            if(trigger.parentTriggerId < 0)
                return -2;
            // The parent's position is cached in parentIndex, which the loop update follows until
            // it reaches a trigger with a nonzero count.
            trigger.parentIndex = indexOfTrigger(trigger.parentTriggerId, gameCanvas);
            if(trigger.parentIndex < 0)
                return -2;
        }
        trigger.index = 0;
        for(; trigger.index < trigger.conditionKeys.length; trigger.index++)
        {
            // the hundreds digit of a key selects the table it refers to
            switch(trigger.conditionKeys[trigger.index] / 100)
            {
            // Keys 0-99 need stats[key] to be at least the value: with key 5 and value 3, a stat
            // of 2 fails and 3 passes.
            case 0:
                if(gameCanvas.stats[trigger.conditionKeys[trigger.index]] < trigger.conditionValues[trigger.index])
                    return -2;
                break;

            case 1:
                // Value codes for keys 100-399: -2 to 1 need an exact match, 10 needs a negative
                // entry, 11 a non-negative one, and any other value checks nothing.
                switch(trigger.conditionValues[trigger.index])
                {
                case -2: case -1: case 0: case 1:
                    if(gameCanvas.attrLevels[trigger.conditionKeys[trigger.index] - 100] != trigger.conditionValues[trigger.index])
                        return -2;
                    break;

                case 10:
                    if(gameCanvas.attrLevels[trigger.conditionKeys[trigger.index] - 100] >= 0)
                        return -2;
                    break;

                case 11:
                    if(gameCanvas.attrLevels[trigger.conditionKeys[trigger.index] - 100] < 0)
                        return -2;
                    break;

                default:
                    break;
                }
                break;

            case 2:
                switch(trigger.conditionValues[trigger.index])
                {
                case -2: case -1: case 0: case 1:
                    if(gameCanvas.extras[trigger.conditionKeys[trigger.index] - 200] != trigger.conditionValues[trigger.index])
                        return -2;
                    break;

                case 10:
                    if(gameCanvas.extras[trigger.conditionKeys[trigger.index] - 200] >= 0)
                        return -2;
                    break;

                case 11:
                    if(gameCanvas.extras[trigger.conditionKeys[trigger.index] - 200] < 0)
                        return -2;
                    break;

                default:
                    break;
                }
                break;

            case 3:
                switch(trigger.conditionValues[trigger.index])
                {
                case -2: case -1: case 0: case 1:
                    if(gameCanvas.dealerFlags[trigger.conditionKeys[trigger.index] - 300] != trigger.conditionValues[trigger.index])
                        return -2;
                    break;

                case 10:
                    if(gameCanvas.dealerFlags[trigger.conditionKeys[trigger.index] - 300] >= 0)
                        return -2;
                    break;

                case 11:
                    if(gameCanvas.dealerFlags[trigger.conditionKeys[trigger.index] - 300] < 0)
                        return -2;
                    break;

                default:
                    break;
                }
                break;

            case 4:
                // Keys 400-499 compare only stats[0], whatever their last two digits are.
                if(gameCanvas.stats[0] != trigger.conditionValues[trigger.index])
                    return -2;
                break;

            case 7:
                // Keys 700-799 need stats[key-700] to be below the value, the opposite of keys
                // 0-99.
                if(gameCanvas.stats[trigger.conditionKeys[trigger.index] - 700] >= trigger.conditionValues[trigger.index])
                    return -2;
                break;

            default:
                break;
            }
        }

        // After following parents this is the parent's id, not this trigger's.
        return trigger.triggerId;
    }
    /**
     * With no array or no null slot, the message is dropped without error.
     */
    public final void addMessage(String text, int type)
    {
        if(messages == null)
		{
            return;
		}
        index = 0;
        for(; index < messages.length; index++)
            if(messages[index] == null)
            {
				messages[index]=text;
				messageTypes[index]=(byte)type; 
                return;
            }

    }
    public final void addCondition(int key, int value)
    {
        // A slot counts as free while its value is 0; key and value are narrowed to short.
        for(index = 0; index < conditionKeys.length; index++)
            if(conditionValues[index] == 0)
            {
                conditionKeys[index] = (short)key;
                conditionValues[index] = (short)value;
                return;
            }

    }

    public final void addEffect(int key, int value)
    {
        for(index = 0; index < effectKeys.length; index++)
            if(effectValues[index] == 0)
            {
                effectKeys[index] = (short)key;
                effectValues[index] = (short)value;
                return;
            }

    }

    /**
     * Shared loop cursor, also used while checking conditions and applying effects.
     */
    int index;
    private int parentIndex;
    String messages[];
    byte messageTypes[];
    short conditionKeys[]; 
    short conditionValues[]; 
    short effectKeys[]; 
    short effectValues[]; 
    public int triggerId;
    public byte priority;
    /**
     * Negative counts, including the default -1, never change; positive ones drop by one per run;
     * zero makes checkConditions defer to the parent.
     */
    public byte triggerCount;
    int parentTriggerId;
    public int nextProbability;
	/**
	 * Next message slot to show in phase 1.
	 */
	private byte messageCursor;
	private byte phase;

    public EventTrigger()
    {	
		this.index=0;
        this.priority = -1;
        this.triggerCount = -1;
        this.triggerId = -1;
        this.nextProbability = 0;
        this.parentTriggerId = -1;
		this.phase=0;
		this.messageCursor=0;
	}
   
    /**
     * Moves one phase per call: 0 starts, 1 shows the next message, 2 waits while
     * gameCanvas.messageShowing is set, 3 then 5 apply effects, 6 counts down and resets.
     * hasPendingCall stays true from phase 0 until phase 6.
     */
    public final void advance(GameCanvas gameCanvas)
    {
        switch(phase)
        {
        default:
            break;

        case 0:
            gameCanvas.hasPendingCall = true;
            messageCursor = 0;
            phase = 1;
            gameCanvas.keyCode = GameCanvas.NO_KEY;
            break;

        case 1:
            // shows one message per call
            for(; messageCursor < messages.length; messageCursor++)
            {
                // Set before the null check, so showing a message leaves phase 2, and a run of
                // null slots ends with phase 3.
                phase = 2;
                if(messages[messageCursor] != null)
                {
                    gameCanvas.showMessage(messages[messageCursor], messageTypes[messageCursor]);
                    // Advanced by hand because return skips the loop increment; without it the
                    // same message would repeat.
                    messageCursor++;
                    return;
                }
            }
            phase = 3; 
			break;

        case 2:
            // Stays here until the canvas clears messageShowing.
            if(!gameCanvas.messageShowing)
            {
                phase = 1;
            }
			break;

        case 3:
            // Phase 4 is never set, so phase 3 only delays the effects by one call.
            phase = 5;
		break;

        case 4:
			break;
		case 5:
             index = 0;
            for(; index < effectKeys.length; index++)
            {
                switch(effectKeys[index] / 100)
                {
				case 0:
					gameCanvas.deltas[effectKeys[index]]+=effectValues[index];break;                
				case 1:
					// Keys 100-399 overwrite the table entry with the value narrowed to byte.
					gameCanvas.attrLevels[effectKeys[index]-100]=(byte)effectValues[index];break;
				case 2:
					gameCanvas.extras[effectKeys[index]-200]=(byte)effectValues[index];break;
				case 3:
					gameCanvas.dealerFlags[effectKeys[index]-300]=(byte)effectValues[index];break;
				case 5:
					// percentage increase
					gameCanvas.deltas[effectKeys[index]-500]+=gameCanvas.deltas[effectKeys[index]-500]*effectValues[index]/100;
					System.out.println("add:"+gameCanvas.deltas[effectKeys[index]-500]*(effectValues[index])/100);
					break;
                }
			}
            phase = 6; 
			break;

        case 6:
			if(this.triggerCount>0)
				this.triggerCount--;
		System.out.println("ID:"+this.triggerId+" tNum:"+this.triggerCount);
            // Only then is nextProbability copied from the parent, which is found again by its id.
            if(triggerCount == 0)
                if(parentTriggerId >= 0)
					{     nextProbability = gameCanvas.eventList[indexOfTrigger(parentTriggerId, gameCanvas)].nextProbability;
    System.out.println("next trieger probability:"+nextProbability);
			}
            
            phase = 0;
            // Releases the canvas; the next call restarts at phase 0.
            gameCanvas.hasPendingCall = false;
			break;

		    }
	}
}
