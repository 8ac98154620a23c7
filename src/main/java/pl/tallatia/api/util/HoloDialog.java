/*
 * Extends the support DialogFragment to build a dialog from layout resources, with an optional
 * title, message and custom view and with zero, one or two buttons. Callers fill the fields
 * through the setters before the dialog is shown, and onCreateView reads them when it inflates the
 * layout. The settings and listeners are kept only in fields, not in the arguments bundle. The
 * fragment is therefore retained across configuration changes, and a copy that the system
 * re-creates through the empty constructor has no type and dismisses itself.
 */
package pl.tallatia.api.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import pl.tallatia.api.R;

public class HoloDialog extends DialogFragment {

    public enum DialogType {
        NO_BUTTONS, ONE_BUTTON, TWO_BUTTONS
    }

    /**
     * Null only on an instance made by the empty constructor, which is how onCreate recognizes it.
     */
    private final DialogType mDialogType;
    private final Context mContext;
    private String mPositiveButtonText = null;
    private String mNegativeButtonText = null;
    private String mTitle = null;
    private String mMessage = null;

    private View.OnClickListener mPositiveListener = null;
    private View.OnClickListener mNegativeListener = null;
    private DialogInterface.OnCancelListener mCancelListener = null;
    private View mView = null;

    /**
     * Only the application's context is kept, to resolve string resources in the int setters, so
     * the activity must be non-null.
     */
    public HoloDialog(DialogType type, Activity activity) {
        this.mDialogType = type;
        this.mContext = activity.getApplicationContext();
    }

    /** For the system, which re-creates the dialog after the app's process was killed. */
    public HoloDialog() {
        this.mDialogType = null;
        this.mContext = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so that this instance, with its fields and listeners, is kept
        // through configuration changes.
        setRetainInstance(true);
        super.onCreate(savedInstanceState);
        // Re-created after the process was killed: its settings and listeners are gone, so close.
        if (mDialogType == null) {
            dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        // The dialog reports its dismissal to the fragment, and the fragment then removes itself.
        // When a retained fragment tears down its view, for example on rotation, clearing that
        // listener keeps the fragment from closing.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setOnDismissListener(null);
        }
        super.onDestroyView();
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    /**
     * The int setters resolve the resource at once through mContext, so they throw
     * NullPointerException on an instance made by the empty constructor.
     */
    public void setTitle(int title) {
        this.mTitle = mContext.getString(title);
    }


    public void setNegativeButton(String name, View.OnClickListener listener) {
        mNegativeButtonText = name;
        mNegativeListener = listener;
    }

    public void setNegativeButton(int res, View.OnClickListener listener) {
        mNegativeButtonText = mContext.getString(res);
        mNegativeListener = listener;
    }

    public void setPositiveButton(String name, View.OnClickListener listener) {
        mPositiveButtonText = name;
        mPositiveListener = listener;
    }

    public void setPositiveButton(int res, View.OnClickListener listener) {
        mPositiveButtonText = mContext.getString(res);
        mPositiveListener = listener;
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        mCancelListener = listener;
    }

    public void setView(View view) {
        mView = view;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    public void setMessage(int message) {
        mMessage = mContext.getString(message);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Removes the window's own title bar, because the layout draws its own title.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View root;

        // NO_BUTTONS and TWO_BUTTONS both use the two-button layout; for NO_BUTTONS the button row
        // is hidden further down.
        if (mDialogType == DialogType.ONE_BUTTON) {
            root = inflater.inflate(R.layout.dialog_ok, container, false);
        } else {
            root = inflater.inflate(R.layout.dialog_ok_cancel, container, false);
        }
        TextView tTitle = (TextView) root.findViewById(R.id.dialog_title);
        tTitle = initTitle(tTitle);
        // When there is no title, the separator line under it is hidden too.
        if (mTitle == null) {
            tTitle.setVisibility(View.GONE);
            root.findViewById(R.id.dialog_title_line).setVisibility(View.GONE);
        }
        TextView tMessage = (TextView) root.findViewById(R.id.dialog_message);
        initMessage(tMessage);

        ScrollView sContent = (ScrollView) root.findViewById(R.id.dialog_scroll);
        initView(sContent);
        if (mDialogType == DialogType.NO_BUTTONS) {
            root.findViewById(R.id.dialog_bottom_line).setVisibility(View.GONE);
            root.findViewById(R.id.dialog_buttons).setVisibility(View.GONE);

        } else {
            Button bOk = (Button) root.findViewById(R.id.dialog_ok);
            initOk(bOk);
            // ONE_BUTTON uses the dialog_ok layout, so only the ok button is set up.
            if (mDialogType == DialogType.TWO_BUTTONS) {
                Button bCancel = (Button) root.findViewById(R.id.dialog_cancel);
                initCancel(bCancel);
            }
        }
        return root;
    }

    private TextView initTitle(TextView textView) {
        if (mTitle != null) {
            textView.setText(mTitle);
        }
        return textView;
    }

    private TextView initMessage(TextView textView) {
        if (mMessage != null) {
            textView.setText(mMessage);
        } else {
            textView.setVisibility(View.GONE);
        }
        return textView;
    }

    private Button initOk(Button button) {
        if (mPositiveButtonText != null) {
            button.setText(mPositiveButtonText);
        }
        // Without a listener the button only dismisses the dialog. A listener that is set replaces
        // this, so the listener has to dismiss the dialog itself if it should close.
        if (mPositiveListener != null) {
            button.setOnClickListener(mPositiveListener);
        } else {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        }
        return button;
    }

    private Button initCancel(Button button) {
        if (mNegativeButtonText != null) {
            button.setText(mNegativeButtonText);
        }
        if (mNegativeListener != null) {
            button.setOnClickListener(mNegativeListener);
        } else {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        }
        return button;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The caller's listener runs before the base class handles the cancel.
        if (mCancelListener != null) {
            mCancelListener.onCancel(dialog);
        }
        super.onCancel(dialog);
    }

    private ScrollView initView(ScrollView sContent) {
        if (mView != null) {
            // A view that still has a parent, for example from an earlier onCreateView of this
            // retained fragment, is detached first, because addView throws IllegalStateException
            // for a child that already has a parent.
            if (mView.getParent() != null) {
                ((ViewGroup) mView.getParent()).removeView(mView);
            }
            sContent.addView(mView);
        }
        return sContent;
    }
}
