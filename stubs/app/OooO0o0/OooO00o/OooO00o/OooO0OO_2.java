/*
 * Stand-in for the toast helper of a utility library, under the name the code calls.
 */
package OooO0o0.OooO00o.OooO00o;

import android.content.Context;
import android.widget.Toast;

public class OooO0OO_2 {

	/** A short toast of the text, ready to show. */
	public static Toast OooO0o(Context context, CharSequence text) {
		return Toast.makeText(context, text, Toast.LENGTH_SHORT);
	}
}
