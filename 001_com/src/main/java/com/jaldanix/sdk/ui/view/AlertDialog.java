/*
 * Shows a dialog with a message and up to two buttons, configured through the nested Builder.
 * Builder.create builds the dialog with an optional theme and the chosen type, copies every
 * collected value into it, turns off cancel on outside touch, and then calls initView. initView
 * inflates the layout, fills in default texts for unset values, wires each button to run its
 * listener and then dismiss, and installs either a custom view or the inflated layout. show sizes
 * the window to 80% of the display width, centred, before showing it. The ALERT type hides the
 * negative button.
 */
package com.jaldanix.sdk.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AlertDialog
  extends Dialog
{
  /**
   * When set, initView uses this view as the whole content, so the inflated message and buttons
   * are configured but not shown.
   */
  private View mCustomContentView;
  private Context mContext;
  private CharSequence mMessage;
  private CharSequence mNegativeButtonText;
  private android.view.View.OnClickListener mNegativeButtonListener;
  private CharSequence mPositiveButtonText;
  private android.view.View.OnClickListener mPositiveButtonListener;
  private int mResId;
  /**
   * CONFIRM shows both buttons; only ALERT hides the negative one.
   */
  private TypeValue mType = TypeValue.CONFIRM;
  private AlertDialog(Context context)
  {
    super(context);
    // It must be requested before any content view is set, which initView does later.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    this.mContext = context;
  }
  
  private AlertDialog(Context context, int theme)
  {
    super(context, theme);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    this.mContext = context;
  }
  
  private AlertDialog(Context context, int theme, TypeValue type)
  {
    this(context, theme);
    this.mType = type;
  }
  
  private AlertDialog(Context context, TypeValue typevalue)
  {
    this(context);
    this.mType = typevalue;
  }
  
  /**
   * Resolves resources by name in the host package at run time; Android returns 0 when no resource
   * matches.
   */
  private int getResId(String name, String type)
  {
    return this.mContext.getResources().getIdentifier(name, type, this.mContext.getPackageName());
  }
  
  /**
   * Reads the fields only once, so the setters must be called before it; later setter calls do not
   * change an already built view.
   */
  public void initView()
  {
    View layout = LayoutInflater.from(this.mContext).inflate(getResId("lib_alert_dialog", "layout"), null);
    TextView messageView = (TextView)layout.findViewById(getResId("tv_msg", "id"));
    Button positiveButton = (Button)layout.findViewById(getResId("positiveButton", "id"));
    Button negativeButton = (Button)layout.findViewById(getResId("negativeButton", "id"));
    if (this.mType == TypeValue.ALERT)
    {
      // GONE, so the hidden button takes no space.
      negativeButton.setVisibility(View.GONE);
      // Zeroing the left margin keeps the lone positive button from being pushed aside by spacing
      // meant for the pair.
      LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams)positiveButton.getLayoutParams();
      layoutParam.leftMargin = 0;
    }
    Resources res = this.mContext.getResources();
    // Each null text falls back to a default string resource from the same package.
    if (messageView != null) {
      if (this.mMessage != null) {
        messageView.setText(this.mMessage);
      } else {
        messageView.setText(res.getString(getResId("lib_alert_dialog_msg", "string")));
      }
    }
    if (positiveButton != null)
    {
      if (this.mPositiveButtonText != null) {
        positiveButton.setText(this.mPositiveButtonText);
      } else {
        positiveButton.setText(res.getString(getResId("lib_alert_dialog_positive_text", "string")));
      }
      positiveButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          // The listener runs first, then the dialog always dismisses, even when no listener was
          // given.
          if (AlertDialog.this.mPositiveButtonListener != null) {
            AlertDialog.this.mPositiveButtonListener.onClick(v);
          }
          AlertDialog.this.dismiss();
        }
      });
    }
    if (negativeButton != null)
    {
      if (this.mNegativeButtonText != null) {
        negativeButton.setText(this.mNegativeButtonText);
      } else {
        negativeButton.setText(res.getString(getResId("lib_alert_dialog_negative_text", "string")));
      }
      negativeButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          if (AlertDialog.this.mNegativeButtonListener != null) {
            AlertDialog.this.mNegativeButtonListener.onClick(v);
          }
          AlertDialog.this.dismiss();
        }
      });
    }
    // setContentView is called only here, after requestWindowFeature in the constructor, as
    // Android requires.
    if (this.mCustomContentView != null) {
      setContentView(this.mCustomContentView);
    } else {
      setContentView(layout);
    }
  }
  
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    return super.onKeyDown(keyCode, event);
  }
  
  public void setCustomContentView(View contentView)
  {
    this.mCustomContentView = contentView;
  }
  
  public void setIcon(int resId)
  {
    this.mResId = resId;
  }
  
  public void setMessage(CharSequence message)
  {
    this.mMessage = message;
  }
  
  public void setNegativeButton(CharSequence negativeButtonText, android.view.View.OnClickListener listener)
  {
    this.mNegativeButtonText = negativeButtonText;
    this.mNegativeButtonListener = listener;
  }
  
  public void setPositiveButton(CharSequence positiveButtonText, android.view.View.OnClickListener listener)
  {
    this.mPositiveButtonText = positiveButtonText;
    this.mPositiveButtonListener = listener;
  }
  
  @Override
  public void show()
  {
    Window window = getWindow();
    WindowManager.LayoutParams params = window.getAttributes();
    params.gravity = Gravity.CENTER;
    WindowManager windowManager = (WindowManager)this.mContext.getSystemService(Context.WINDOW_SERVICE);
    Display display = windowManager.getDefaultDisplay();
    // The width truncates to an int, e.g. a 1080-pixel display gives 864 and a 1001-pixel one
    // gives 800.
    params.width = ((int)(display.getWidth() * 0.8D));
    
    // The height follows the content.
    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
    // The attributes are applied before super.show so the first display already uses this size and
    // position.
    window.setAttributes(params);
    super.show();
  }
  
  /**
   * Collects the values for a dialog; create and show can be called more than once, and each call
   * builds a new dialog.
   */
  public static class Builder
  {
    private Context mContext;
    private TypeValue mTypeValue = TypeValue.CONFIRM;
    private CharSequence mMessage;
    private CharSequence mNegativeText;
    private CharSequence mPositiveText;
    private View.OnClickListener mNegativeListener;
    private View.OnClickListener mPositiveListener;
    private View mCustomContentView;
    private int mResId;
    /**
     * Stays 0 unless the two-argument constructor is used, and create only picks the themed
     * constructor when it is above 0.
     */
    private int mResStyleId;
    // The last dialog built, which dismiss closes.
    private AlertDialog mAlertDialog;
    
    public Builder(Context context)
    {
      this.mContext = context;
    }
    
    public Builder(Context context, int resStyleId)
    {
      this.mContext = context;
      this.mResStyleId = resStyleId;
    }
    
    /**
     * Copies the collected state into a fresh dialog and calls initView last, so every value is in
     * place before the views are built.
     */
    public AlertDialog create()
    {
      AlertDialog alertDialog = null;
      if (this.mResStyleId > 0) {
        alertDialog = new AlertDialog(this.mContext, this.mResStyleId, this.mTypeValue);
      } else {
        alertDialog = new AlertDialog(this.mContext, this.mTypeValue);
      }
      alertDialog.setIcon(this.mResId);
      alertDialog.setMessage(this.mMessage);
      // With this off, touching outside the dialog does not close it; a button or back press is
      // needed.
      alertDialog.setCanceledOnTouchOutside(false);
      alertDialog.setNegativeButton(this.mNegativeText, this.mNegativeListener);
      alertDialog.setPositiveButton(this.mPositiveText, this.mPositiveListener);
      alertDialog.setCustomContentView(this.mCustomContentView);
      alertDialog.initView();
      this.mAlertDialog = alertDialog;
      return alertDialog;
    }
    
    /**
     * Closes only the most recently created dialog; earlier ones stay open, and before any create
     * it does nothing.
     */
    public void dismiss()
    {
      if (this.mAlertDialog != null) {
        this.mAlertDialog.dismiss();
      }
    }
    
    public Builder setAlertMessage(CharSequence message)
    {
      this.mMessage = message;
      return this;
    }
    
    /**
     * Returns void, unlike the other setters, so it cannot be chained.
     */
    public void setCustomContentView(View contentView)
    {
      this.mCustomContentView = contentView;
    }
    
    public Builder setIcon(int resId)
    {
      this.mResId = resId;
      return this;
    }
    
    public Builder setNegativeButton(CharSequence text, View.OnClickListener listener)
    {
      this.mNegativeText = text;
      this.mNegativeListener = listener;
      return this;
    }
    
    public Builder setPositiveButton(CharSequence text, View.OnClickListener listener)
    {
      this.mPositiveText = text;
      this.mPositiveListener = listener;
      return this;
    }
    
    public Builder setTypeValue(TypeValue type)
    {
      this.mTypeValue = type;
      return this;
    }
    
    /**
     * Builds a new dialog through create, which also replaces the one dismiss closes, then shows
     * it sized by the dialog's show.
     */
    public AlertDialog show()
    {
      AlertDialog alertDialog = create();
      alertDialog.show();
      return alertDialog;
    }
  }
  
  public static enum TypeValue
  {
    CONFIRM,  ALERT;
  }
}
