/*
 * Base stepper control: a count with minus and plus buttons, a caption, a value label and an
 * action title. Subclasses decide the neighbouring values and titles through the abstract hooks.
 * Each button reads the displayed count, asks the hook for the next value, writes it back and
 * refreshes the title through setText. The count text is also the source of getValue.
 */
package com.galtetra.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvelix.R;

public abstract class CreditsComponent extends LinearLayout {

	protected Context context;

	/**
	 * Holds the result of inflating into this layout, which is this component itself because a
	 * root is passed.
	 */
	protected View view;

	/**
	 * prepareLayout calls the subclass hooks from here, before any subclass field initializer or
	 * constructor body has run.
	 */
	public CreditsComponent(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		prepareLayout();
	}
	
	public CreditsComponent(Context context) {
		super(context);
		this.context = context;
		prepareLayout();
	}

	/**
	 * Parses the displayed count. Text that is not an integer throws NumberFormatException.
	 */
	public int getValue() {
		TextView countView = (TextView) view.findViewById(R.id.count_view);
		return Integer.valueOf(countView.getText().toString());
	}
	
	private void prepareLayout() {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = layoutInflater.inflate(R.layout.credits_component, this);
        TextView caption = (TextView) view.findViewById(R.id.title);
        caption.setText(getTitle());
        TextView titleValue = (TextView) view.findViewById(R.id.title_value);
        titleValue.setText(getTitleValue());
        Button minusBtn = (Button) view.findViewById(R.id.minus_hour);
        Button plusBtn = (Button) view.findViewById(R.id.plus_hour);
        final TextView title = (TextView) view.findViewById(R.id.action_title);
        title.setText(getInitialTitle());
        View actionButton = view.findViewById(R.id.action);
        // Accessibility label: the action title followed by the "credits" string.
        actionButton.setContentDescription(title.getText() + " " + getResources().getString(R.string.credits));
        final TextView countView = (TextView) view.findViewById(R.id.count_view);
    	minusBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The text view, not a field, holds the current count. Both listeners read it
				// fresh on each tap.
				int value = Integer.valueOf(countView.getText().toString());
				value = getPreviousValue(value);
				countView.setText(String.valueOf(value));
				setText(title, value);
			}
		});
		plusBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int value = Integer.valueOf(countView.getText().toString());
				value = getNextValue(value);
				countView.setText(String.valueOf(value));
				setText(title, value);
			}
		});
	}
	
	/**
	 * Returns the value below the given one. Returning the same value leaves the count unchanged.
	 */
	protected abstract int getPreviousValue(int value);

	protected abstract int getNextValue(int value);

	protected abstract String getInitialTitle();

	protected abstract void setText(TextView title, int value);

	protected abstract int getTitleValue();

	protected abstract int getTitle();

}
