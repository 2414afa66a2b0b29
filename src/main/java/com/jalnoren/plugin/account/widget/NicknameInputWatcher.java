/*
 * Limits what can be typed into one EditText. The constructor stores the length cap and target
 * field, then installs a character filter that replaces any filters the field already had. The
 * filter accepts an inserted chunk only if every character is an ASCII letter, digit, underscore
 * or in the CJK range U+4E00 to U+9FA5; otherwise it shows a toast and drops the whole chunk.
 * Whenever the text changes, onTextChanged also cuts the text to the cap and puts the cursor back.
 */
package com.jalnoren.plugin.account.widget;

import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spanned;
import android.text.TextWatcher;
import android.widget.EditText;

import com.jalnoren.utils.ToastUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NicknameInputWatcher implements TextWatcher {

    private int maxLength = 0;
    private EditText editText = null;

    public NicknameInputWatcher(int max_length, EditText edittext) {
        this.maxLength = max_length;
        this.editText = edittext;

        installFilter();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    private void installFilter() {
        InputFilter[] filters = new InputFilter[1];
        filters[0] = charFilter;
        // setFilters overwrites the whole filter array, so any earlier filter on this EditText,
        // such as a length filter, is dropped.
        editText.setFilters(filters);
    }

    private InputFilter charFilter = new InputFilter() {
        Pattern pattern = Pattern.compile("[^a-zA-Z0-9\\u4E00-\\u9FA5_]");

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            Matcher matcher = pattern.matcher(source);
            // Returning null keeps the source as typed; returning "" drops the whole insert, so
            // pasting "ab!" adds nothing, not "ab".
            if (!matcher.find()) {
                return null;
            } else {
                ToastUtil.showToastShort("只能输入汉字,英文，数字");
                return "";
            }
        }
    };

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        Editable editable = editText.getText();

        int len = editable.length();

        if (len > maxLength) {
            if (editText.isFocusable()) {
                ToastUtil.showToastShort("宝宝昵称不能超过8个字");
            }
            // The selection is read before setText because setText resets it. It is then clamped
            // to the new length: with a cap of 8 and the cursor after a 9th character, 9 becomes
            // 8.
            int selEnd = Selection.getSelectionEnd(editable);
            String str = editable.toString();
            str = str.substring(0, maxLength);
            editText.setText(str);
            editable = editText.getText();
            len = editable.length();

            if (selEnd > len) {
                selEnd = len;
            }

            Selection.setSelection(editable, selEnd);
        }
    }
}
