/*
 * Runs on the UI thread and turns numeric message codes into actions on the Androkey activity. It
 * can show toasts, toggle chat and ad views, append history, open dialogs and finish pending
 * in-app purchases. It reads and clears purchase state kept on the activity's game object.
 */
package telrafen.androkey;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

public class OkeyHandler extends Handler {
	Androkey ctx;
	
	OkeyHandler(Androkey ctx) {
		this.ctx = ctx;
	}

	public void handleMessage (Message m) {
		// Assumes the payload is a String (or null), so any other object type throws a
		// ClassCastException.
		String message = (String) m.obj;
		System.out.println(message);
		// Codes 0 and 1 stamp lastMessageTime and show a short or long toast, then return early.
		// Like code 12, they skip the chat invalidate at the end.
		if (m.what == 0) {
			ctx.lastMessageTime = System.currentTimeMillis();
			Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
			return;
		} 		
		if (m.what == 1) {
			ctx.lastMessageTime = System.currentTimeMillis();
			Toast.makeText(ctx, message, Toast.LENGTH_LONG).show();	
			return;
		}
		else if (m.what == 12) {
			System.out.println("depreceated");
			return;
		}	
		else if (m.what == 2)
			ctx.chat.setVisibility(View.VISIBLE);
		else if (m.what == 3)
			ctx.chat.setVisibility(View.INVISIBLE);

		else if (m.what == 4)
			ctx.askNameHandler(message);
		else if (m.what == 5)
			ctx.complaintHandler(message);
		else if (m.what == 6)
			ctx.changeNameHandler(message);
		else if (m.what == 7) 
			ctx.removeAdHandler();
		else if (m.what == 8)
			ctx.notEnoughCreditsHandler();
		else if (m.what == 9) {
			if (ctx.adMobView != null) {
				ctx.adMobView.setVisibility(View.GONE);
				System.out.println("onad view gone");
			}
		} else if (m.what == 10)
			ctx.supportAppHandler();


		else if (m.what == 11) {
			System.out.println("deprecated reference");
		} else if (m.what == 13) {
			ctx.history.append(message);
			ctx.history.refreshDrawableState();
		} else if (m.what == 14) {
			ctx.gm.closeChatBubble();
		}  else if (m.what == 15) {
			System.out.println("interstitial... handler");
         
		} else if (m.what == 16) {
			ctx.askQuitHandler();
		} else if (m.what == 17) {
			// A stored purchase is consumed directly. Otherwise it is looked up in the stored
			// inventory by the waiting SKU, and if neither is set this throws.
			if (ctx.gm.waitingPurchase != null)
				ctx.mHelper.consumeAsync(ctx.gm.waitingPurchase, ctx.mConsumeFinishedListener);
			else ctx.mHelper.consumeAsync(ctx.gm.waitingInventory.getPurchase(ctx.gm.waitingSku), ctx.mConsumeFinishedListener);
			// Clearing all three pending fields right after starting the async consume keeps a
			// repeat code 17 from reusing them.
			ctx.gm.waitingInventory = null;
			ctx.gm.waitingPurchase = null;
			ctx.gm.waitingSku = null;
		} else if (m.what == 18) {
			ctx.showDialogtoUser(message);
		} else if (m.what == 19) { // customMessage
			customMessage(message);
		}
		// Runs for every code that does not return early, including unknown codes.
		ctx.chat.invalidate();
	}
        
        /**
         * Inflates the custom toast layout, puts the text into its text view and shows it as a
         * long toast.
         */
        public void customMessage(String txt) {
            LayoutInflater inflater =ctx.getLayoutInflater();
                    View layout = inflater.inflate(R.layout.custom_toast,(ViewGroup) ctx.findViewById(R.id.custom_toast_container));

                    TextView text = (TextView) layout.findViewById(R.id.txtvw);
                    text.setText(txt);

                    Toast toast = new Toast(ctx.getApplicationContext());
                    toast.setDuration(Toast.LENGTH_LONG);
                    toast.setView(layout);
                    toast.show();
        }
}
