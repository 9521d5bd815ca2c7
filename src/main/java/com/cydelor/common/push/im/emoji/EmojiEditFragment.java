/*
 * Hosts the chat input bar. onCreateView inflates the layout, keeps the text field and emoji grid
 * in fields and wires every button to them. The host hooks in through setListener,
 * bindToContentView and isInterceptBackPress from its own back handling. The emoji panel and the
 * soft keyboard are switched so that one replaces the other: opening either one closes the other,
 * and a back press closes whichever is showing.
 */
package com.cydelor.common.push.im.emoji;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;

import com.cydelor.common.push.R;

/**
 * The chat input bar: a text field, an emoji panel (toggled by the smiley button; a tapped emoji
 * goes in at the cursor), a picture button and a send button.
 */
public class EmojiEditFragment extends Fragment {

    public interface OnEditFragmentListener {
        /** Send was tapped with some non-blank text; the field is then cleared. */
        void onSend(String content);

        void onImageClick();

        void onEditTextTouch();
    }

    /** Emoji offered by the panel. */
    static final int[] EMOJI = {
            0x1F600, 0x1F601, 0x1F602, 0x1F603, 0x1F604, 0x1F605, 0x1F606, 0x1F609, 0x1F60A, 0x1F60B,
            0x1F60D, 0x1F618, 0x1F61C, 0x1F61D, 0x1F60E, 0x1F60F, 0x1F612, 0x1F614, 0x1F622, 0x1F62D,
            0x1F621, 0x1F631, 0x1F633, 0x1F634, 0x1F637, 0x1F914, 0x1F917, 0x1F44D, 0x1F44E, 0x1F44F,
            0x1F64F, 0x1F4AA, 0x2764, 0x1F494, 0x1F339, 0x1F381, 0x1F389, 0x1F525, 0x2B50, 0x1F31E};

    /**
     * May stay null; every callback site checks it, so the bar still works without a listener, but
     * sends and image taps then go nowhere.
     */
    private OnEditFragmentListener mListener;
    private View mContentView;
    private EditText mInput;
    private GridView mEmojiPanel;

    /**
     * Builds any Fragment class through its public no-argument constructor by reflection and
     * attaches the arguments. Any failure is rethrown as IllegalArgumentException with the class
     * in the message.
     */
    public static Fragment newInstance(Class<? extends Fragment> cls, Bundle args) {
        try {
            Fragment fragment = cls.newInstance();
            fragment.setArguments(args);
            return fragment;
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot create " + cls, e);
        }
    }

    /**
     * The message list above the bar: it is scrolled to its last row when the emoji panel opens.
     */
    public void bindToContentView(View contentView) {
        // Only an AbsListView is ever scrolled; any other view stored here is ignored by
        // scrollContentToEnd.
        mContentView = contentView;
    }

    public void setListener(OnEditFragmentListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_emoji_edit, container, false);
        mInput = root.findViewById(R.id.et_input);
        mEmojiPanel = root.findViewById(R.id.gv_emoji);
        // Character.toChars gives two chars (a surrogate pair) for code points above 0xFFFF, so
        // each grid cell holds one whole emoji rather than half of one.
        String[] emoji = new String[EMOJI.length];
        for (int i = 0; i < EMOJI.length; i++) {
            emoji[i] = new String(Character.toChars(EMOJI[i]));
        }
        mEmojiPanel.setAdapter(new ArrayAdapter<String>(inflater.getContext(), R.layout.item_emoji, emoji));
        mEmojiPanel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The selection is -1 when the field has no cursor, so it is clamped to 0 and the
                // emoji goes in at the start. Min and max put the ends in order because a
                // selection can run backwards. For example, a selection from 5 to 2 becomes
                // replace(2, 5) and swaps the selected text for the emoji.
                int start = Math.max(mInput.getSelectionStart(), 0);
                int end = Math.max(mInput.getSelectionEnd(), 0);
                mInput.getText().replace(Math.min(start, end), Math.max(start, end), (String) parent.getItemAtPosition(position));
            }
        });
        root.findViewById(R.id.iv_emoji).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the panel brings the keyboard back; opening it hides the keyboard first,
                // so the two never take the screen together.
                if (mEmojiPanel.getVisibility() == View.VISIBLE) {
                    mEmojiPanel.setVisibility(View.GONE);
                    showKeyboard();
                } else {
                    hideKeyboard();
                    mEmojiPanel.setVisibility(View.VISIBLE);
                    // Keeps the newest message in view now that the panel takes space below the
                    // list.
                    scrollContentToEnd();
                }
            }
        });
        root.findViewById(R.id.iv_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onImageClick();
                }
            }
        });
        root.findViewById(R.id.tv_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text that is only whitespace is ignored, but accepted text is passed on exactly
                // as typed, spaces included.
                String text = mInput.getText().toString();
                if (text.trim().isEmpty()) {
                    return;
                }
                mInput.setText("");
                if (mListener != null) {
                    mListener.onSend(text);
                }
            }
        });
        mInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the finger-up closes the panel, so the keyboard that the tap brings up does
                // not stack on it. Returning false lets the EditText still handle the touch for
                // focus and cursor.
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    mEmojiPanel.setVisibility(View.GONE);
                    if (mListener != null) {
                        mListener.onEditTextTouch();
                    }
                }
                return false;
            }
        });
        return root;
    }

    /**
     * Closes the emoji panel, or else the keyboard; true if one of them was open.
     */
    public boolean isInterceptBackPress() {
        // The views exist only after onCreateView; before that, false leaves the back press to the
        // host.
        if (mInput == null) {
            return false;
        }
        if (mEmojiPanel.getVisibility() == View.VISIBLE) {
            mEmojiPanel.setVisibility(View.GONE);
            return true;
        }
        // Measured before hiding, because the result says whether this press was used to close the
        // keyboard.
        boolean keyboardShown = isKeyboardShown();
        hideKeyboard();
        mInput.clearFocus();
        return keyboardShown;
    }

    /**
     * The window's visible part is over a quarter shorter than the screen while a keyboard is up.
     */
    private boolean isKeyboardShown() {
        // For example, on a 2000 px screen a visible bottom of 1400 leaves 600 > 500, so the
        // keyboard counts as shown; a bottom of 1900 leaves only 100, so it does not. A bottom of
        // 0 (no frame yet) counts as not shown.
        View root = mInput.getRootView();
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        int screen = root.getResources().getDisplayMetrics().heightPixels;
        return visible.bottom > 0 && screen - visible.bottom > screen / 4;
    }

    private void showKeyboard() {
        // Focus comes first so showSoftInput has a focused field to attach the keyboard to.
        mInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) mInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(mInput, 0);
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) mInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mInput.getWindowToken(), 0);
        }
    }

    private void scrollContentToEnd() {
        if (mContentView instanceof AbsListView) {
            final AbsListView list = (AbsListView) mContentView;
            // Posted so it runs after the layout pass that follows the visibility change; an empty
            // or missing adapter is skipped, otherwise the last index (count - 1) is selected.
            list.post(new Runnable() {
                @Override
                public void run() {
                    if (list.getAdapter() != null && list.getAdapter().getCount() > 0) {
                        list.setSelection(list.getAdapter().getCount() - 1);
                    }
                }
            });
        }
    }
}
