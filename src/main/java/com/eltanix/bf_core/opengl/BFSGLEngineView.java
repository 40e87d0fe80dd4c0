/*
 * A GL surface view that keeps the engine passed in and turns Android touch events into engine
 * calls, one pointer per call. Each call carries a local action code (0 down, 1 move, 2 up, 3
 * cancel), the pointer id, x, y and the event time. Subclasses set up the EGL context and config
 * and share checkEglError for logging.
 */
package com.eltanix.bf_core.opengl;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import com.eltanix.bf_core.application.BFSEngine;
import com.eltanix.bf_core.debug.BFSDebug;

import javax.microedition.khronos.egl.EGL10;

public class BFSGLEngineView extends GLSurfaceView 
{
    private BFSEngine		m_engine = null;

	public BFSGLEngineView(Context context, BFSEngine engine)
	{
		super(context);
		
		m_engine = engine;
	}

	/**
	 * Reads eglGetError until it returns EGL_SUCCESS and logs each code in hex with the prompt. It
	 * never throws, so callers carry on after a failure.
	 */
	protected static void checkEglError(String prompt, EGL10 egl) {
        int error;
        while ((error = egl.eglGetError()) != EGL10.EGL_SUCCESS) {
        	BFSDebug.e(String.format("BFSGLEngineView: %s: EGL error: 0x%x", prompt, error));
        }
    }
	
	public BFSEngine getEngine()
	{
		return m_engine;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
                final int action = event.getAction();
                // These codes are what the engine receives. They are not MotionEvent's values: for
                // example, MotionEvent.ACTION_UP is 1, but here 1 means move.
                final int POINTER_DOWN = 0;
                final int POINTER_MOVE = 1;
                final int POINTER_UP = 2;
                final int POINTER_CANCEL = 3;

                final int pointerCount = event.getPointerCount();

                // The switch uses the raw action with its pointer index bits. ACTION_POINTER_DOWN
                // and UP carry index 0, and the _2_ and _3_ constants carry indexes 1 and 2. A
                // pointer going down or up at index 3 or above matches no case and goes to
                // default.
                switch(action) {
                        case MotionEvent.ACTION_POINTER_DOWN:
                        case MotionEvent.ACTION_POINTER_2_DOWN: // ACTION_POINTER_DOWN for the pointers at index 1 and 2
                        case MotionEvent.ACTION_POINTER_3_DOWN:
                        {
                                // Handle POINTER_DOWN as a fake for a regular ACTION_DOWN
                                final int pointerIndex = (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
                                // Example: the action 0x105 masked with 0xff00 gives 0x100, and
                                // shifted right by 8 gives index 1. That pointer's id, x and y are
                                // sent as a down.
                                m_engine.onTouchEvent(POINTER_DOWN, event.getPointerId(pointerIndex), event.getX(pointerIndex), event.getY(pointerIndex), event.getEventTime());
                        } break;

                        case MotionEvent.ACTION_DOWN:
                        {
                                // Every pointer in the event is reported as down, not just the
                                // first.
                                for (int i=0; i<pointerCount; ++i) {
                                        // Handle DOWN for EACH pointer
                                        m_engine.onTouchEvent(POINTER_DOWN, event.getPointerId(i), event.getX(i), event.getY(i), event.getEventTime());
                                }
                        } break;

                        case MotionEvent.ACTION_UP:
                        {
                                // Every pointer still in the event is reported as up.
                                for (int i=0; i<pointerCount; ++i) {
                                        // Handle UP for EACH pointer
                                        m_engine.onTouchEvent(POINTER_UP, event.getPointerId(i), event.getX(i), event.getY(i), event.getEventTime());
                                }
                        } break;

                        case MotionEvent.ACTION_POINTER_UP:
                        case MotionEvent.ACTION_POINTER_2_UP: // ACTION_POINTER_UP for the pointers at index 1 and 2
                        case MotionEvent.ACTION_POINTER_3_UP:
                        {
                                // Handle POINTER_UP as a fake for a regular ACTION_UP
                                final int pointerIndex = (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
                                m_engine.onTouchEvent(POINTER_UP, event.getPointerId(pointerIndex), event.getX(pointerIndex), event.getY(pointerIndex), event.getEventTime());
                        } break;

                        case MotionEvent.ACTION_MOVE:
                        {
                                // Handle batched historical events
                                final int historyCount = event.getHistorySize();
                                // Batched historical samples go out first, oldest first, each with
                                // its own timestamp. The current positions follow, so the engine
                                // receives moves in time order.
                                for (int h=0; h<historyCount; ++h) {
                                        for (int p=0; p<pointerCount; ++p) {
                                                m_engine.onTouchEvent(POINTER_MOVE, event.getPointerId(p), event.getHistoricalX(p, h), event.getHistoricalY(p, h), event.getHistoricalEventTime(h));
                                        }
                                }

                                for (int i=0; i<pointerCount; ++i) {
                                        // Handle MOVE for EACH pointer
                                        m_engine.onTouchEvent(POINTER_MOVE, event.getPointerId(i), event.getX(i), event.getY(i), event.getEventTime());
                                }

                        } break;

                        case MotionEvent.ACTION_CANCEL:
                        {
                                for (int i=0; i<pointerCount; ++i) {
                                        // Handle CANCEL for EACH pointer
                                        m_engine.onTouchEvent(POINTER_CANCEL, event.getPointerId(i), event.getX(i), event.getY(i), event.getEventTime());
                                }
                        } break;

                        // Any other action, such as hover or outside, returns false so the view
                        // system knows this view did not consume it. The handled actions return
                        // true below.
                        default:
                        {
                                // We've got passed events that aren't supported
                                return false;
                        }
                }

		return true;
	}
}
