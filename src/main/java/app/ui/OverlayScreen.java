/*
 * Runs a screen as a numbered state machine: wait for a ready message, check the overlay
 * permission, start the talkie service's chat session on its own thread, then show a menu or a
 * waiting screen. update() advances the state once per frame, onTouch() only sets click flags, and
 * onEvent() handles messages coming back through the main handler, so most touches take effect on
 * the next update. Exits through state 7 wait for the fade to finish before setting
 * bean.nextScene; button3 in state 6 sets scene -4 directly after its fade.
 */
package app.ui;

import android.graphics.Canvas;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.view.MotionEvent;

import app.audio.AudioEncoderTask;
import app.ui.layout.LayoutConstants;

import com.game.core.GameBean;
import com.game.window.TalkieService;

import engine.GameState;
import engine.ProfileImage;
import engine.ScreenSize;

import widget.FadeOverlay;
import widget.GameButton;
import widget.ImageButton2;
import widget.Spinner;
import widget.TextLabel;

import java.lang.reflect.Array;

public final class OverlayScreen extends GameState {
   public TextLabel label2;
   /**
    * Created in setupLevel and also assigned as button6's image, so setColor in onEvent(7)
    * recolors that button as well.
    */
   public ProfileImage colorPaint;
   public GameButton button3;
   public ImageButton2 background;
   public GameButton button5;
   public GameButton button7;
   public Spinner spinner1;
   public GameButton button6;
   public GameButton button8;
   /**
    * Set by a touch or a back event in state 5; update() in state 5 turns it into a fade-out and
    * state 7.
    */
   public boolean exitRequested;
   /**
    * Drawn last and ticked every frame; exits set it to state 1 and then wait until it reports
    * state 2.
    */
   public FadeOverlay fade;
   public TextLabel label1;
   public GameButton button1;
   /**
    * Copied from bean.talkieService; states 4, 6 and 8 are entered only after a non-null service
    * was seen, which lets them use it without a check.
    */
   public TalkieService talkieSvc;
   public GameButton button2;
   /**
    * Set by onEvent(15), the reply to the message 15 that state 0 posts; state 1 waits for it.
    */
   public boolean ready;

   public OverlayScreen(GameBean bean) {
      super(bean);
   }

   /**
    * Paints back to front, so the fade overlay, drawn last, covers everything during a transition.
    */
   @Override
   public final void draw(Canvas canvas) {
      this.background.draw(canvas);
      this.button1.drawButton(canvas);
      this.button2.drawButton(canvas);
      this.button3.drawButton(canvas);
      this.label2.draw(canvas);
      this.label1.draw(canvas);
      this.button5.drawButton(canvas);
      this.button6.drawButton(canvas);
      this.button7.drawButton(canvas);
      this.button8.drawButton(canvas);
      Spinner spinner = this.spinner1;
      int spinnerState = spinner.state;
      // Spinner mode 1 draws one circle per point, at the spinner position plus the point's
      // offset, times the screen scale; radius 20 is scaled by scaleX, e.g. 30 when scaleX is 1.5.
      if(spinnerState == 1) {
         for(int index = 0; index < spinner.points.length; ++index) {
            float x = spinner.x + spinner.points[index][0];
            float y = spinner.y + spinner.points[index][1];
            ProfileImage paint = spinner.getPaint(LayoutConstants.keyCodeRow[index]);
            ScreenSize screen = spinner.screen;
            float scaledX = x * screen.scaleX;
            float scaledY = y * screen.scaleY;
            canvas.save();
            canvas.drawCircle(scaledX, scaledY, 20.0F * screen.scaleX, paint);
            canvas.restore();
         }
      } else if(spinnerState == 2) {
         spinner.drawPanel(canvas, spinner.x, spinner.y, 300, 200, spinner.getPaint(6));

         for(int index = 0; index < LayoutConstants.keyNames.length; ++index) {
            String name = LayoutConstants.keyNames[index];
            int[] point = LayoutConstants.pointGrid[index];
            spinner.drawText(canvas, name, point[0], point[1], spinner.getPaint(7));
         }
      }

      this.fade.draw(canvas);
   }

   /**
    * Creates and places every widget; must run before draw, onTouch or update, which dereference
    * these fields. Widget states are set later by update, setupLevel and beginRound.
    */
   @Override
   public final void init() {
      GameBean bean = this.game;
      this.background = new ImageButton2(bean, 0);
      this.background.setState(0);
      this.fade = new FadeOverlay(bean);
      this.fade.setState(3);
      this.button1 = new GameButton(bean);
      this.button1.setPosition(LayoutConstants.pointS);
      this.button1.setBounds(LayoutConstants.clipRectT);
      this.button2 = new GameButton(bean);
      this.button2.setPosition(LayoutConstants.pointU);
      this.button2.setBounds(LayoutConstants.clipRectV);
      this.button3 = new GameButton(bean);
      this.button3.setPosition(LayoutConstants.pointW);
      this.button3.setBounds(LayoutConstants.clipRectX);
      this.label2 = new TextLabel(bean);
      this.label2.setPosition(LayoutConstants.pointC);
      Spinner spinner = new Spinner(bean);
      // Array.newInstance with dimensions {8, 2} creates an int[8][2]: eight x/y offsets that
      // onTick fills in.
      int[] dimensions = new int[2];
      dimensions[1] = 2;
      dimensions[0] = 8;
      spinner.points = (int[][])Array.newInstance(Integer.TYPE, dimensions);
      // eight points spaced a quarter of pi apart
      spinner.angleStep = 0.7853982F;
      this.spinner1 = spinner;
      this.spinner1.setPosition(LayoutConstants.pointR);
      this.label1 = new TextLabel(bean);
      this.label1.setPosition(LayoutConstants.pointA2);
      this.button5 = new GameButton(bean);
      this.button5.setPosition(LayoutConstants.pointE);
      this.button5.setBounds(LayoutConstants.clipRectF);
      this.button6 = new GameButton(bean);
      this.button6.setPosition(LayoutConstants.pointG);
      this.button6.setBounds(LayoutConstants.clipRectH);
      this.button7 = new GameButton(bean);
      this.button7.setPosition(LayoutConstants.pointI);
      this.button7.setBounds(LayoutConstants.clipRectJ);
      this.button8 = new GameButton(bean);
      this.button8.setPosition(LayoutConstants.pointO);
      this.button8.setBounds(LayoutConstants.clipRectP);
   }

   /**
    * Back is posted as message 9 instead of handled here, and is ignored once state 7 is reached;
    * onEvent(9) does the work.
    */
   @Override
   public final void onBack() {
      if(this.state != 7) {
         this.game.mainHandler.sendEmptyMessage(9);
      }
   }

   @Override
   public final void onEvent(int message) {
      // In state 5 back only sets exitRequested so update() finishes that state; any other state
      // starts the fade and moves to 7.
      if(message == 9) {
         if(this.state == 5) {
            this.exitRequested = true;
         } else {
            this.fade.setState(1);
            this.state = 7;
         }
      } else {
         GameBean bean = this.game;
         // Messages 7 and 6 refresh the player manager, then copy the bean's current color or name
         // into the widgets shown in state 6.
         if(message == 7) {
            this.talkieSvc.chatSession.playerManager.refresh();
            this.colorPaint.setColor(bean.userColor);
         } else if(message == 6) {
            this.talkieSvc.chatSession.playerManager.refresh();
            this.label1.text = bean.userName;
         } else if(message == 15) {
            this.ready = true;
         }
      }
   }

   /**
    * Only records clicks; their effect runs in a later update(). Coordinates are truncated to ints
    * before hit-testing.
    */
   @Override
   public final void onTouch(float x, float y, MotionEvent event) {
      int touchX = (int)x;
      int touchY = (int)y;
      int current = this.state;
      GameButton pressed;
      // States 2 and 8 accept only a press on button1; a second press before update() clears the
      // flag is ignored.
      if(current == 2) {
         if(event.getAction() != MotionEvent.ACTION_DOWN || !this.button1.contains(touchX, touchY)) {
            return;
         }

         pressed = this.button1;
         if(pressed.clicked) {
            return;
         }
      } else if(current == 5) {
         if(event.getAction() == MotionEvent.ACTION_DOWN) {
            this.exitRequested = true;
         }

         return;
      } else if(current == 6) {
         if(event.getAction() != MotionEvent.ACTION_DOWN) {
            return;
         }

         if(this.button2.contains(touchX, touchY) && !this.button2.clicked) {
            this.button2.click();
            return;
         }

         // button3 posts message 5 and starts the fade at once; update() acts on its click only
         // after the fade reports state 2.
         if(this.button3.contains(touchX, touchY) && !this.button3.clicked) {
            this.game.mainHandler.sendEmptyMessage(5);
            this.fade.setState(1);
            pressed = this.button3;
         } else if(this.button5.contains(touchX, touchY)) {
            pressed = this.button5;
         } else if(this.button6.contains(touchX, touchY)) {
            pressed = this.button6;
         } else if(this.button7.contains(touchX, touchY)) {
            pressed = this.button7;
         } else {
            if(!this.button8.contains(touchX, touchY)) {
               return;
            }

            pressed = this.button8;
         }
      } else {
         if(current != 8 || event.getAction() != MotionEvent.ACTION_DOWN || !this.button1.contains(touchX, touchY)) {
            return;
         }

         pressed = this.button1;
         if(pressed.clicked) {
            return;
         }
      }

      pressed.click();
   }

   /**
    * Puts the widgets into the menu layout, shows the user's name and a new paint in the user's
    * color, and enters state 6.
    */
   public final void setupLevel() {
      this.spinner1.setState(0);
      this.label2.setState(5);
      this.button1.setState(0);
      this.button2.setState(6);
      this.button3.setState(7);
      GameBean bean = this.game;
      this.label1.text = bean.userName;
      this.label1.setState(2);
      int color = bean.userColor;
      ProfileImage paint = this.colorPaint = new ProfileImage(color);
      this.button6.image = paint;
      this.button5.setState(2);
      this.button6.setState(8);
      this.button7.setState(10);
      this.button8.setState(9);
      this.state = 6;
   }

   /**
    * While the spinner is in mode 1 it turns 0.04 radians per tick and its eight points are
    * recomputed on a circle around offsetTriplet[0], offsetTriplet[1] with radius
    * offsetTriplet[2].
    */
   @Override
   public final void onTick(long time) {
      this.fade.onTick(time);
      Spinner spinner = this.spinner1;
      if(spinner.state == 1) {
         spinner.angle += 0.04F;

         for(int index = 0; index < spinner.points.length; ++index) {
            int[] center = LayoutConstants.offsetTriplet;
            float offset = spinner.angleStep * index;
            // Example: with angle 0 and index 2 the offset is 2 × 0.785 = 1.571, a quarter turn,
            // so the point lands at about (cx, cy + r), the int cast truncating toward zero.
            spinner.points[index][0] = center[0] + (int)(Math.cos(spinner.angle + offset) * center[2]);
            spinner.points[index][1] = center[1] + (int)(Math.sin(offset + spinner.angle) * center[2]);
         }
      }
   }

   /**
    * Called once per frame; each state either waits on a flag, the fade or serviceState, or moves
    * on. At most one state transition is started per call.
    */
   @Override
   public final void update() {
      int current = this.state;
      GameBean bean = this.game;
      if(current == 0) {
         bean.mainHandler.sendEmptyMessage(15);
         this.state = 1;
      } else {
         if(current == 1) {
            if(!this.ready) {
               return;
            }

            // From API 23 drawing over other apps needs a runtime grant; without it button1 and
            // label2 switch to their permission states and the screen waits in state 2, otherwise
            // beginRound() runs.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
               if(!Settings.canDrawOverlays(bean.getApplicationContext())) {
                  this.button1.setState(5);
                  this.label2.setState(3);
                  this.state = 2;
                  return;
               }
            }
         } else {
            if(current != 2) {
               GameButton handled;
               // State 3 waits for a service reporting serviceState 1, then resets the chat
               // session and starts it on a new thread; moving to 4 at the same time keeps it from
               // being started twice.
               if(current == 3) {
                  TalkieService service = bean.talkieService;
                  this.talkieSvc = service;
                  if(service != null && service.serviceState == 1) {
                     AudioEncoderTask session = service.chatSession;
                     session.state = 0;
                     session.running = true;
                     (new Thread(session)).start();
                     this.state = 4;
                  }

                  return;
               }

               // State 4 maps the service result: 3 opens the menu, 2 shows spinner mode 2 and
               // waits in state 5, 5 shows button1 and label2 in state 8; other values keep
               // waiting.
               if(current == 4) {
                  int serviceState = this.talkieSvc.serviceState;
                  if(serviceState == 3) {
                     this.setupLevel();
                     return;
                  }

                  if(serviceState == 2) {
                     this.spinner1.setState(2);
                     this.state = 5;
                     return;
                  }

                  if(serviceState == 5) {
                     this.label2.setState(6);
                     this.spinner1.setState(0);
                     this.button1.setState(5);
                     this.state = 8;
                  }

                  return;
               } else if(current == 5) {
                  if(this.exitRequested) {
                     this.fade.setState(1);
                     this.state = 7;
                  }

                  return;
               } else if(current == 8) {
                  this.talkieSvc.chatSession.playerManager.initBroadcast();
                  if(this.talkieSvc.serviceState == 3) {
                     this.setupLevel();
                  }

                  if(!this.button1.clicked) {
                     return;
                  }

                  bean.mainHandler.sendEmptyMessage(17);
                  handled = this.button1;
               } else {
                  if(current != 6) {
                     if(current != 7) {
                        return;
                     }

                     if(this.fade.state != 2) {
                        return;
                     }

                     TalkieService service = this.talkieSvc;
                     if(service != null) {
                        Handler handler = service.handler;
                        if(handler != null) {
                           handler.sendEmptyMessage(1);
                        }
                     }

                     bean.nextScene = 2;
                     return;
                  }

                  // Only the first matching check runs per frame, in this order; clearing each
                  // click flag makes its message post once.
                  if(this.button2.clicked) {
                     bean.talkieService.handler.sendEmptyMessage(1);
                     this.button2.clicked = false;
                     this.fade.setState(1);
                     this.state = 7;
                  } else if(this.talkieSvc.serviceState == 4) {
                     this.fade.setState(1);
                     this.state = 7;
                  } else if(this.button5.clicked) {
                     bean.mainHandler.sendEmptyMessage(6);
                     this.button5.clicked = false;
                  } else if(this.button6.clicked) {
                     bean.mainHandler.sendEmptyMessage(7);
                     this.button6.clicked = false;
                  } else if(this.button7.clicked) {
                     bean.mainHandler.sendEmptyMessage(20);
                     this.button7.clicked = false;
                  } else if(this.button8.clicked) {
                     bean.mainHandler.sendEmptyMessage(8);
                     this.button8.clicked = false;
                  }

                  if(this.fade.state != 2) {
                     return;
                  }

                  handled = this.button3;
                  if(!handled.clicked) {
                     return;
                  }

                  // Reached only when the fade started by button3's touch has finished and its
                  // click is still pending.
                  bean.nextScene = -4;
               }

               handled.clicked = false;
               return;
            }

            // State 2 posts message 12 for a button1 click, then re-checks the permission every
            // frame and continues to beginRound() once granted.
            if(this.button1.clicked) {
               bean.mainHandler.sendEmptyMessage(12);
               this.button1.clicked = false;
            }

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
               if(!Settings.canDrawOverlays(bean.getApplicationContext())) {
                  return;
               }
            }
         }

         this.beginRound();
      }
   }

   /**
    * If the service already reports state 3 the menu opens at once; otherwise the spinner turns
    * (mode 1), message 13 is posted and state 3 waits for the service.
    */
   public final void beginRound() {
      GameBean bean = this.game;
      TalkieService service = bean.talkieService;
      this.talkieSvc = service;
      if(service != null && service.serviceState == 3) {
         this.setupLevel();
      } else {
         this.label2.setState(4);
         this.button1.setState(0);
         this.spinner1.setState(1);
         bean.mainHandler.sendEmptyMessage(13);
         this.state = 3;
      }
   }
}
