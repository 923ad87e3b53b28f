/*
 * Small string helpers that build text by concatenation or with a StringBuilder, relying on each
 * object's string form. logFragment also writes the result to the debug log under the given tag.
 */
package app.strings;

import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

public class TextBuilders {

    public static StringBuilder newBuilder(String s) {
        return (new StringBuilder().append(s));
    }
    public static String concatFragment(String tag, Fragment f, String feedback) {return tag + f + feedback;}
    public static String concat(String s, String d) {return s + d;}

    public static String appendViewText(RecyclerView recyclerView, StringBuilder b) {
        return b.append(recyclerView).toString();
    }

    public static void logFragment(StringBuilder builder, Fragment f, String tag) {
        // The caller's builder is appended to in place, so it keeps the fragment text after the
        // call.
        builder.append(f);
        Log.d(tag, builder.toString());
    }
}
