/*
 * Image button that turns drags into movement offsets sent to a handler as messages, with arg1 and
 * arg2 holding the x and y change since the last report. Reports go out on every third move event
 * and at release. No messages are sent until setHandler supplies a handler.
 */
package com.cysaza.bianjixingpad.ui.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

public class DialogTitleLayout extends ImageButton {

  private Handler handler = null;
  private int lastX = 0;
  private int lastY = 0;
  private int counter = 0;

  public DialogTitleLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    int action = event.getAction();
    Message msg;
    switch (action) {
      case MotionEvent.ACTION_DOWN:
        // Raw screen coordinates keep the offsets correct while the dialog, and this view with it,
        // moves.
        lastX = (int) event.getRawX();
        lastY = (int) event.getRawY();
        counter = 0;
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_OUTSIDE:
        if (handler != null) {
          msg = handler.obtainMessage();
          msg.what = 6; // move dialog by the given offset
          // Sends what remains of the drag since the last report: a down at (100, 200) and a
          // release at (130, 190) with no reports between gives 30 and -10.
          msg.arg1 = (int) event.getRawX() - lastX;
          msg.arg2 = (int) event.getRawY() - lastY;
          handler.sendMessage(msg);
        }
        lastX = (int) event.getRawX();
        lastY = (int) event.getRawY();
        break;
      case MotionEvent.ACTION_MOVE:
        // only report every third move event
        counter++;
        if (counter % 3 == 0) {
          counter = 0;

          if (handler != null) {
            msg = handler.obtainMessage();
            msg.what = 6; // move dialog by the given offset
            msg.arg1 = (int) event.getRawX() - lastX;
            msg.arg2 = (int) event.getRawY() - lastY;
            handler.sendMessage(msg);
          }
          lastX = (int) event.getRawX();
          lastY = (int) event.getRawY();
        }
        
        break;
    }

    return super.onTouchEvent(event);

  }

  public void setHandler(Handler handler) {
    this.handler = handler;
  }
}
