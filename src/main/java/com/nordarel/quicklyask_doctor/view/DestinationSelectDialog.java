/*
 * Shows a modal, untitled dialog holding a NumberPicker whose rows are the names of a list of
 * Reg_Dest_Data items, and reports the chosen row index to a listener. The constructor inflates
 * the layout and wires the buttons, so setDatas can fill the picker afterwards. Scrolling only
 * updates a pending index. The OK button commits that index to the stored value and cancel
 * discards it, and show resets the pending index to the stored one on each opening.
 */
package com.nordarel.quicklyask_doctor.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.NumberPicker;

import com.nordarel.quicklyask_doctor.R;
import com.nordarel.quicklyask_doctor.bean.Reg_Dest_Data;
import com.nordarel.quicklyask_doctor.utils.CommonUtils;
import com.nordarel.quicklyask_doctor.utils.LogUtils;

import java.util.ArrayList;

public class DestinationSelectDialog extends Dialog {

	private onDialogChangeListener listener;
	private Button btn_reg_ok, btn_reg_cancel;
	/**
	 * temp_value is the row currently scrolled to and final_value the last committed row; both are
	 * picker indexes starting at 0, and final_value stays 0 until setValue or OK changes it.
	 */
	private int temp_value,final_value;
	private NumberPicker numberPicker;
	private Context mContext;
	private ArrayList<Reg_Dest_Data> datas;
	private ArrayList<String> datas_name;
	private String[] names;

	public DestinationSelectDialog(Context context) {
		super(context);
		this.setCanceledOnTouchOutside(false);
		this.mContext = context;
		datas=new ArrayList<>();
		datas_name=new ArrayList<>();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
				WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

		// Must run in the constructor so numberPicker is non-null before setDatas, setDisplay or
		// show use it.
		initDatas();
	}

	public void setValue(int value){
		this.final_value=value;
	}

	public interface onDialogChangeListener {
		void onOkButtonClicked(int value);
		void onCancelButtonClicked(int value);
	}

	public void setListener(onDialogChangeListener listener) {
		this.listener = listener;
	}

	public void setDatas(ArrayList<Reg_Dest_Data> datas) {
		this.datas = datas;
		// Names are added in list order, so picker row i shows datas.get(i); three items give rows
		// 0 to 2.
		for (int i=0;i<datas.size();i++){
			datas_name.add(datas.get(i).getName());
		}
		names=new String[datas_name.size()];

		setDisplay();
	}

	@Override
	public void show() {
		// Drops any scroll left from an earlier opening that closed without a button, so the
		// picker starts on the committed row.
		temp_value = final_value;
		numberPicker.setValue(final_value);
		super.show();
	}

	public void setDisplay() {
		names= datas_name.toArray(names);
		// With no names the picker keeps its default range and labels; OK then skips the listener
		// because datas is empty.
		if (names.length == 0) {
			return;
		}
		numberPicker.setDisplayedValues(names);
		numberPicker.setMinValue(0);
		numberPicker.setMaxValue(names.length - 1);
		numberPicker.setValue(final_value);
	}


	private void initDatas() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.des_reg_dialog,
				null);
		this.setContentView(view);

		numberPicker = (NumberPicker) view.findViewById(R.id.number_des_reg);
		btn_reg_ok = (Button) findViewById(R.id.btn_reg_ok);
		btn_reg_cancel = (Button) findViewById(R.id.btn_reg_cancel);
		// keep the picker's inner text field from taking focus
		numberPicker
				.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		numberPicker
				.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
					@Override
					public void onValueChange(NumberPicker picker, int oldVal,
											  int newVal) {
						temp_value =newVal;
					}
				});

		btn_reg_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel reports the committed row, not the scrolled one, so the listener sees the
				// value from before this opening.
				temp_value = final_value;
				if (null != listener) {
					listener.onCancelButtonClicked(final_value);
				}
				LogUtils.LogE("ajajaj","cancel:final:"+final_value);
				dismiss();
			}
		});

		btn_reg_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The scrolled row becomes committed only here; with no items the listener is
				// skipped but the dialog still closes.
				final_value = temp_value;
				LogUtils.LogE("ajajaj","final:"+final_value);
				if (null != listener && !datas.isEmpty()) {
					listener.onOkButtonClicked(final_value);
				}
				dismiss();
			}
		});
	}


	public void configParams() {
		// mContext must be an Activity or this cast throws ClassCastException; the window is then
		// sized to 300 by 250 dp, converted to pixels by CommonUtils.dp2px.
		Activity context = (Activity) mContext;
		Window dialogWindow = this.getWindow();
		context.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = CommonUtils.dp2px(mContext, 300);
		lp.height = CommonUtils.dp2px(mContext, 250);
		this.onWindowAttributesChanged(lp);
		dialogWindow.setAttributes(lp);
	}
}
