/*
 * Builds a modal-style popup from the custom_dialog layout with a title, a message, an icon and up
 * to two buttons. The constructor inflates and binds every view at once, so the chained setters
 * can run before the first show. show wraps the content in a PopupWindow centered on the parent.
 * Each button click closes the popup and then calls its listener.
 */
package com.velnomex.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velnomex.app_frame.R;

public class CustomPopupDialog {
	private Context context;
	protected LayoutInflater  inflater;
	private PopupWindow    popupWindow;
	private View titleLayout;

	protected TextView titleView;

	private View bodyLayout;

	protected TextView messageView;

	private Button    cancelButton;

	private Button     okButton;

	private View bottomDivider;
	private View      contentView;
	private ImageView iconView;

	public CustomPopupDialog(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		initViews();
	}

	private void initViews() {

		// Inflated with a null root, so the layout root's own layout params are ignored and the
		// popup size comes only from show.
		contentView = inflater.inflate(R.layout.custom_dialog, null);

		titleLayout = contentView.findViewById(R.id.dialog_title_layout);
		titleView = (TextView) contentView.findViewById(R.id.dialog_title);

		bodyLayout = contentView.findViewById(R.id.dialog_show_layout);
		bodyLayout.setBackgroundResource(R.drawable.round_border_style);
		messageView = (TextView) contentView.findViewById(R.id.dialog_msg_tv);
		this.iconView = (ImageView) contentView.findViewById(R.id.dialog_icon);
		cancelButton = (Button) contentView.findViewById(R.id.dialog_cancel_btn);
		bottomDivider = contentView.findViewById(R.id.dialog_bottom_divide);

		okButton = (Button) contentView.findViewById(R.id.dialog_ok_btn);
	}

	public void dismiss() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	public CustomPopupDialog setMessage(String msg) {
		messageView.setText(msg);
		return this;
	}

	public CustomPopupDialog setPositiveButton(String text, final ButtonClickListener listener) {
		okButton.setText(text);
		okButton.setVisibility(View.VISIBLE);
		// The popup closes before the listener runs, so a listener that calls show again reopens
		// it; a null listener just closes the popup.
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissPopup();
				if (listener != null) {
					listener.onClick(v);
				}
			}
		});
		return this;
	}

	public CustomPopupDialog setNegativeButton(String text, final ButtonClickListener listener) {
		cancelButton.setText(text);
		cancelButton.setVisibility(View.VISIBLE);
		// The divider between the buttons becomes visible only once a negative button is set.
		bottomDivider.setVisibility(View.VISIBLE);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissPopup();
				if (listener != null) {
					listener.onClick(v);
				}
			}
		});
		return this;
	}

	public void show(View parent, int width, int height) {

		// The window is built on the first show only, so later calls reuse it and their width and
		// height are ignored; the true argument makes it focusable.
		if (popupWindow == null) {
			popupWindow = new PopupWindow(contentView, width, height, true);
		}
		if (!popupWindow.isShowing()) {
			// With a null parent nothing appears, though the window has already been created.
			if (parent != null) {
				popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
			}
		}
	}

	public void dismissPopup() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	public interface ButtonClickListener {

		void onClick(View view);

	}
}
