/*
 * Builds AlertDialog builders for a "Pick Category" list drawn by DialogListItemAdapter. The plain
 * overload adds OK and Cancel buttons with no listeners. The other overload restores check states
 * saved in SharedPreferences and hands them to the adapter. On OK it writes the adapter's states
 * back as a string of '1' and '0', then passes the click on to the caller's listener.
 */
package classes;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.welvonia.DialogListItemAdapter;

import java.util.Arrays;

public class DialogFactory {

    public static AlertDialog.Builder getBuilderForItems(final CharSequence[] items, final Context context) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Pick Category");
        builder.setAdapter(new DialogListItemAdapter(context,items),null);
        builder.setPositiveButton("OK", null);
        builder.setNegativeButton("Cancel", null);
        return builder;
    }

    /**
     * prefs_name names both the preferences file and the key inside it. items must hold at least
     * one element, because checks[0] is written without a length check.
     */
    public static AlertDialog.Builder getBuilderForItems(final CharSequence[] items, final Context context, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener,String prefs_name){

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Pick Category");

        final DialogListItemAdapter dlia = new DialogListItemAdapter(context,items);
        SharedPreferences settings = context.getSharedPreferences(prefs_name,Context.MODE_PRIVATE);
        String prefs = settings.getString(prefs_name,"");
        boolean[] checks = new boolean[items.length];
        // Saved states are used only when the string length equals items.length. For four items,
        // "0110" gives false, true, true, false. If the same string is saved but five items are
        // passed, every box starts unchecked.
        if (prefs.length() == items.length){
            //load earlier selections
            for (int i = 0; i < items.length; ++i){
                checks[i] = prefs.charAt(i)=='1';
            }
        }else{
            Arrays.fill(checks, false);
        }
        //the first item is never checked
        checks[0] = false;
        dlia.setCheckStates(checks);

        builder.setAdapter(dlia,null);
        dlia.notifyDataSetChanged();
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Stores one character per adapter state in order, so the states true, false, true
                // are saved as "101". The length check above reads that string back on the next
                // build.
                boolean[] ret = dlia.getCheckStates();
                StringBuilder s = new StringBuilder();
                SharedPreferences settings = context.getSharedPreferences(prefs_name,Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                for (boolean element : ret){
                    s.append((element)?"1":"0");
                }
                // commit writes synchronously, so the new string is already stored when
                // positiveListener runs.
                editor.putString(prefs_name,s.toString());
                editor.commit();
                positiveListener.onClick(dialog,which);
            }
        });
        builder.setNegativeButton("Cancel", negativeListener);
        return builder;
    }
}
