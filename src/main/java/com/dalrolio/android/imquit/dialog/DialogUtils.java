/*
 * Static helpers that build and show AlertDialogs and toasts for an activity. They cover fixed
 * info messages, a cloud-service opt-in, and input prompts for text, integers and floats. The
 * input prompts report through ValueCallback only when OK is pressed; cancelling or dismissing
 * gives no callback. The text and float prompts also skip the callback for empty or unparsable
 * input. Each call builds a new dialog and keeps no reference to it.
 */
package com.dalrolio.android.imquit.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Toast;

import com.dalrolio.android.common.AppInfo;
import com.dalrolio.android.imquit.R;
import com.dalrolio.android.imquit.addiction.Prefs;

public class DialogUtils {

    /**
     * One-method callback used by the input prompts to deliver the entered value.
     */
    public interface ValueCallback<T> {
        void onResult(T val);
    }

    public static void showMessage(final Activity activity, int title, int message) {
        new AlertDialog.Builder(activity).setIcon(R.drawable.ic_info)
                .setTitle(title).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }

    public static void showEnableCloudDialog(final Activity activity, final View.OnClickListener listener) {
        new AlertDialog.Builder(activity).setIcon(R.drawable.ic_info)
                .setTitle(R.string.diagTitleEnableCloudService).setMessage(R.string.diagContentEnableCloud)
                .setNegativeButton(R.string.no, null)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The preference is enabled before the caller's listener runs; No only
                        // closes the dialog.
                        Prefs.enableCloudService(activity);
                        // The listener is called with a null View, so it must not rely on its
                        // argument.
                        listener.onClick(null);
                    }
                }).show();
    }

    public static void showIdentifierIncorrect(final Activity activity) {
        showMessage(activity, R.string.diagTitleUserIdentifierIncorrect, R.string.diagContentIdentifierIncorrect);
    }

    public static void showIdentifierChanged(final Activity activity) {
        // Uses the same title as showIdentifierIncorrect with a different message.
        showMessage(activity, R.string.diagTitleUserIdentifierIncorrect, R.string.diagContentIdentifierChanged);
    }

    public static void showNameConflict(final Activity activity) {
        // A long toast rather than a dialog, so no button is needed to clear it.
        Toast.makeText(activity, activity.getString(R.string.errorNameConflict), Toast.LENGTH_LONG).show();
    }

    public static void showTextInput(final Activity activity, boolean singleLine, int maxLength, String title, String prefilledText,
                                     final ValueCallback<String> callback) {
        final EditText editText = new EditText(activity);
        editText.setSingleLine(singleLine);
        // The LengthFilter caps the number of characters while typing; for example, with maxLength
        // 20 a 21st character is rejected.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        // Prefilled text is selected so that typing replaces it instead of appending.
        if (!AppInfo.isEmpty(prefilledText)) {
            editText.setText(prefilledText);
            editText.selectAll();
        }
        AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(title).setView(editText)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String val = editText.getText().toString();
                        // Empty text gives no callback, yet the dialog still closes, because
                        // AlertDialog buttons dismiss by default.
                        if (!TextUtils.isEmpty(val)) {
                            callback.onResult(val);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null).create();
        // Set on the created dialog's window before show, so the keyboard opens with the dialog.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
    }

    public static void showNumberInput(final Activity activity, Integer minValue, Integer maxValue, String title, Integer prefilledValue, final ValueCallback<Integer> callback) {
        final NumberPicker picker = new NumberPicker(activity);
        // minValue and maxValue are unboxed here, so both must be non-null.
        picker.setMinValue(minValue);
        picker.setMaxValue(maxValue);
        // Without wrapping, scrolling stops at the ends instead of jumping from max to min.
        picker.setWrapSelectorWheel(false);
        if (prefilledValue != null) {
            picker.setValue(prefilledValue);
        }
        AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(title).setView(picker)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Every OK press calls back with the picker's current value, which is
                        // minValue when nothing was prefilled or moved.
                        callback.onResult(picker.getValue());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null).create();
        dialog.show();
    }

    public static void showFloatInput(final Activity activity, String title, Float prefilledValue,
                                      final ValueCallback<Float> callback) {
        final EditText editText = new EditText(activity);
        editText.setSingleLine(true);
        // Decimal input without the signed flag, so the keyboard offers no minus sign.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        if (prefilledValue != null) {
            // Float.toString formats the prefill; for example, 2.5f shows as "2.5", selected for
            // replacement.
            editText.setText(prefilledValue.toString());
            editText.selectAll();
        }
        AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(title).setView(editText)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String val = editText.getText().toString();
                        if (!TextUtils.isEmpty(val)) {
                            Float number;
                            try {
                                number = Float.valueOf(val);
                            } catch (NumberFormatException e) {
                                // Input such as a lone "." is not a number
                                return;
                            }
                            callback.onResult(number);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null).create();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
    }
}
