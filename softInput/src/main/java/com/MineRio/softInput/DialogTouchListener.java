package com.MineRio.softInput;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Get touch information and forward it to KeyboardActivity.
 *
 * <pre>
 * Format:
 * [index,id,clickCount,phase,x,y|]*
 * index : pointer index
 * id : finger id
 * clickCount : tap count
 * phase : touch phase (0: Began, 1: Moved, 2: Stationary, 3: Ended, 4: Canceled)
 * x : horizontal touch position in pixels
 * y : vertical touch position in pixels
 * </pre>
 */
public class DialogTouchListener implements View.OnTouchListener
{
	/**
	 * Maximum touch duration in milliseconds.
	 */
	static final int MAX_DURATION = 500; // 0.5 seconds

	/**
	 * Touch data type.
	 */
	public enum TouchPhase
	{
		/**
		 * These values are what ListToString sends. They must stay in step with the phase list in
		 * the class comment.
		 */
		Began(0), Moved(1), Stationary(2), Ended(3), Canceled(4);

		/**
		 * Constructor.
		 *
		 * @param value Value.
		 */
		TouchPhase(int value)
		{
			this.value = value;
		}

		/**
		 * Gets the value.
		 *
		 * @return Value.
		 */
		public int getValue()
		{
			return this.value;
		}

		/**
		 * Value.
		 */
		private final int value;
	};

	/**
	 * Touch event data.
	 */
	class Touch
	{
		/**
		 * Pointer index.
		 */
		int pointerIndex;

		/**
		 * Finger id.
		 */
		int fingerId;

		/**
		 * Touch count.
		 */
		int clickCount;

		/**
		 * Touch begin time from epoch.
		 */
		long startTime;

		/**
		 * Tap duration.
		 */
		long duration;

		/**
		 * Touch Phase.
		 */
		TouchPhase phase;

		/**
		 * Touch x,y in pixel.
		 */
		PointF position;

		/**
		 * Constructor.
		 */
		Touch()
		{
			this.pointerIndex = 0;
			this.fingerId = 0;
			this.clickCount = 0;
			this.phase = TouchPhase.Began;
			// -999 marks a position that was not read from the event.
			this.position = new PointF(-999, -999);
		}
	};

	// Touch by finger id
    private Map<Integer, Touch> mapTouch;


    /**
     * Constructor.
     */
    public DialogTouchListener()
    {
        super();
        this.mapTouch = new HashMap<Integer, Touch>();
    }

    /**
     * Updates the Touch of each pointer in the event, kept by finger id from its first DOWN.
     * Returning true consumes the gesture, so later MOVE and UP events still arrive here.
     */
    public boolean onTouch(View v, MotionEvent event)
    {
        List<Touch> listTouch = new ArrayList<Touch>();

        int count = event.getPointerCount(); // touch count
               
        for (int index = 0; index < count; index++) 
        {
            int fingerId = event.getPointerId(index);
            Touch t = mapTouch.get(fingerId);
            if (t == null)
                t = new Touch();

            // Masking removes the pointer-index bits that ACTION_POINTER_DOWN and
            // ACTION_POINTER_UP carry, so first and later fingers hit the same case. Every pointer
            // in the event gets the phase of the event's action.
            switch (event.getAction() & MotionEvent.ACTION_MASK)
            {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    t.pointerIndex = index;
                    t.fingerId = fingerId;
                    t.position.x = event.getX(index);
                    t.position.y = event.getY(index);
                    t.phase = TouchPhase.Began;
                    t.startTime = System.currentTimeMillis();
                    t.clickCount++;

                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    long current = System.currentTimeMillis();
                	long duration = current - t.startTime; 
                	t.duration += duration;
                	t.position.x = event.getX(index);
                	t.position.y = event.getY(index);
                	t.phase = TouchPhase.Ended;
                	
                	// click count reset when long tap
                	if(t.duration > MAX_DURATION)
                	{
                		t.clickCount = 1;
                    	t.duration = duration;
                	}
                	
                	break;
                	
	            case MotionEvent.ACTION_CANCEL:
	                t.phase = TouchPhase.Canceled;
                	t.position.x = event.getX(index);
                	t.position.y = event.getY(index);
	                break;
	                
	            case MotionEvent.ACTION_MOVE:
                {                	
                	// stationary if the position did not change
                	PointF newPos = new PointF(event.getX(index),event.getY(index));
                	// PointF.equals compares x and y exactly, so any sub-pixel change counts as
                	// Moved.
                	if(t.position.equals(newPos))
                		t.phase = TouchPhase.Stationary;
                	else
                	{
                		t.position = newPos;
                		t.phase = TouchPhase.Moved;
                	}
                	
                	break;
                }
				// Other actions pass the Touch through unchanged; a new finger's has the defaults:
				// phase Began and position (-999, -999).
				default:
					break;
            }

            // Add to touch list
            listTouch.add(t);
            mapTouch.put(fingerId, t);            
        }
        
        // Sends a string on every touch event, including each MOVE.
        KeyboardActivity.instance().onTouch(ListToString(listTouch) );        
        return true;
    }
    
	/**
	 * Convert touch list to formatted string.
	 */
	String ListToString(List<Touch> list)
	{
		// Format [index,id,clickCount,phase,x,y|]*
		// Build stream
		StringBuilder stream;

		// For all touched
		stream = new StringBuilder();
		// Example: two fingers down at (10,20) and (30,40) with ids 0 and 1 give
		// "0,0,1,0,10.0,20.0|1,1,1,0,30.0,40.0|". Every entry ends with "|". An empty list gives
		// "".
		for (Touch t : list)
		{
			stream.append(t.pointerIndex + ",");
			stream.append(t.fingerId + ",");
			stream.append(t.clickCount + ",");
			stream.append(t.phase.getValue() + ",");
			stream.append(t.position.x + ",");
			stream.append(t.position.y);
			stream.append("|");
		}

		return stream.toString();
	}
}
