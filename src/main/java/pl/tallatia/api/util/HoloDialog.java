package pl.tallatia.api.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import pl.tallatia.api.R;

/**
 * All settings live in fields rather than arguments and the instance is retained, so they survive
 * a configuration change. The setters must be called before the view is created.
 */
public class HoloDialog extends DialogFragment {

    public enum DialogType {
        NO_BUTTONS, ONE_BUTTON, TWO_BUTTONS
    }

    private final DialogType mDialogType;
    private final Activity mActivity;
    private String mPositiveButtonText = null;
    private String mNegativeButtonText = null;
    private String mTitle = null;
    private String mMessage = null;

    private View.OnClickListener mPositiveListener = null;
    private View.OnClickListener mNegativeListener = null;
    private DialogInterface.OnCancelListener mCancelListener = null;
    private View mView = null;

    /**
     * The activity is kept only to resolve string resources in the int setters, so they need it to
     * be non-null.
     */
    public HoloDialog(DialogType type, Activity activity) {
        this.mDialogType = type;
        this.mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Retaining the instance keeps the titles, listeners and custom view across recreation,
        // which are not saved to the Bundle.
        setRetainInstance(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Clears the dismiss listener so that, on a retained instance, tearing down the view does
        // not dismiss the dialog during rotation.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setOnDismissListener(null);
        }
        super.onDestroyView();
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public void setTitle(int title) {
        this.mTitle = mActivity.getString(title);
    }


    public void setNegativeButton(String name, View.OnClickListener listener) {
        mNegativeButtonText = name;
        mNegativeListener = listener;
    }

    public void setNegativeButton(int res, View.OnClickListener listener) {
        mNegativeButtonText = mActivity.getString(res);
        mNegativeListener = listener;
    }

    public void setPositiveButton(String name, View.OnClickListener listener) {
        mPositiveButtonText = name;
        mPositiveListener = listener;
    }

    public void setPositiveButton(int res, View.OnClickListener listener) {
        mPositiveButtonText = mActivity.getString(res);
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
        mMessage = mActivity.getString(message);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Hides the window's own title because the layout draws its own title and divider.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View root;

        // NO_BUTTONS and TWO_BUTTONS both use the two-button layout. For NO_BUTTONS the button row
        // is hidden further down.
        if (mDialogType == DialogType.ONE_BUTTON) {
            root = inflater.inflate(R.layout.dialog_ok, container, false);
        } else {
            root = inflater.inflate(R.layout.dialog_ok_cancel, container, false);
        }
        TextView tTitle = (TextView) root.findViewById(R.id.dialog_title);
        tTitle = initTitle(tTitle);
        // With no title, the title divider is hidden along with the title.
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
            ((LinearLayout) root.findViewById(R.id.dialog_buttons)).setVisibility(View.GONE);

        } else {
            Button bOk = (Button) root.findViewById(R.id.dialog_ok);
            initOk(bOk);
            // In TWO_BUTTONS mode the cancel button is wired up. In ONE_BUTTON mode only OK is
            // used.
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
        // With no listener the button just dismisses the dialog. A custom listener must dismiss it
        // itself if it should close.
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
        // Calls the user's listener first and then the default cancel handling.
        if (mCancelListener != null) {
            mCancelListener.onCancel(dialog);
        }
        super.onCancel(dialog);
    }

    private ScrollView initView(ScrollView sContent) {
        if (mView != null) {
            // Detaches the custom view from any earlier parent, such as the previous ScrollView
            // after recreation. Otherwise addView would throw.
            if (mView.getParent() != null) {
                ((ViewGroup) mView.getParent()).removeView(mView);
            }
            sContent.addView(mView);
        }
        return sContent;
    }
}
