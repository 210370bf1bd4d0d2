/*
 * Static helpers that write plain text to the system clipboard and read back the first item of its
 * primary clip as text.
 */
package mirora.library;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class MClipboard {

    /**
     * Replaces the current primary clip; the context is used only to look up the ClipboardManager.
     */
    public static void setClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip label is empty because only the text is read back.
        ClipData clip = ClipData
                .newPlainText("", text);
        clipboard.setPrimaryClip(clip);
    }

    public static String getClipBoardText(Context context) {
        String text = "";

        ClipboardManager clipboard = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);

        // an empty clipboard or a non-text clip yields an empty string
        try {
            // A null clip or null text throws inside this chain and is caught below.
            text = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        } catch (Exception e) {
            text = "";
        }

        return text;
    }
}
