/*
 * Shows the baby's log screen. The constructor inflates a menu shell sized to rootView, nests the
 * logs layout in it, lists the logs newest first, shows the score, slides the menu up, and wires
 * the share button to parent.shareProgress(true). update() later refreshes the score and prepends
 * logs added since then. It finds its views through rootView, so it does nothing once the score
 * view has left rootView.
 */
package com.galtetra.handlers;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtetra.entities.Baby;
import com.galtetra.entities.BabyLog;
import com.galtetra.interfaces.Twittable;
import com.pelvelix.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class LogsHandler {
	/**
	 * The pattern gives a two-digit day, an abbreviated month name in the default locale, and
	 * 24-hour time. SimpleDateFormat is not thread-safe, so this shared instance must stay on one
	 * thread.
	 */
	@SuppressLint("SimpleDateFormat")
	private static final DateFormat format = new SimpleDateFormat("dd MMM HH:mm");

	private ViewGroup rootView;
	private Baby baby;
	private LayoutInflater inflater;

	@SuppressLint("InflateParams")
	public LogsHandler(final Twittable parent, ViewGroup rootView, Baby baby){
		this.rootView = rootView;
		this.baby = baby;
		inflater = LayoutInflater.from(parent.getContext());
		final ViewGroup menuView = (ViewGroup) inflater.inflate(R.layout.menu_layout, null);
		ViewGroup logsView = (ViewGroup) inflater.inflate(R.layout.activity_logs, null);
		// Uses rootView's current size, so rootView must already be laid out; otherwise the menu
		// is 0 by 0. The same params object also sizes the nested logs view.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(rootView.getWidth(), rootView.getHeight());
		menuView.setLayoutParams(params);
		rootView.addView(menuView);

		LinearLayout layout = (LinearLayout)menuView.findViewById(R.id.menu_layout);
		layout.addView(logsView, params);

		ViewGroup scrollView = (ViewGroup) menuView.findViewById(R.id.menu_scroll_layout);
		scrollView.setTag("mainMenu");

		// Add logs data
		LinearLayout logsContainer = (LinearLayout) logsView.findViewById(R.id.logs_container);
		// Walks the list from last to first while appending, so the last entry in getLogs() ends
		// up at the top.
		for(int i = this.baby.getLogs().size() - 1; i >= 0; i--){
			this.addLogItem(this.baby.getLogs().get(i), logsContainer, false);
		}

		TextView score = (TextView) logsView.findViewById(R.id.score);
		score.setText(String.valueOf(baby.score));

		// Run animation
		Animation slideAnim = AnimationUtils.loadAnimation(parent.getContext(), R.anim.slide_up);
		menuView.startAnimation(slideAnim);

		Button shareProgressButton =  Button.class.cast(logsView.findViewById(R.id.share_progress));
		shareProgressButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				parent.shareProgress(true);
			}
		});
	}

	@SuppressLint("InflateParams")
	private void addLogItem(BabyLog log, LinearLayout logsContainer, boolean atFirstPlace) {
		// Inflated with no parent, so addView gives the item default LinearLayout params. That is
		// why its layout params can be cast and edited after it is added.
		View logItem = inflater.inflate(R.layout.log_item, null);
		if(atFirstPlace) // For newest logs
		{
			logsContainer.addView(logItem, 0);
		}
		else
		{
			logsContainer.addView(logItem);
		}
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) logItem.getLayoutParams();
		// Margins are raw pixels: 15 on the left, top and right, and none at the bottom.
		params.setMargins(15, 15, 15, 0);
		logItem.setLayoutParams(params);
		TextView logText = (TextView) logItem.findViewById(R.id.log_text);
		TextView logDate = (TextView) logItem.findViewById(R.id.log_date);
		logText.setText(log.getTitle());
		logDate.setText(format.format(log.getDate()));
	}

	public void update(){
		TextView score = (TextView) rootView.findViewById(R.id.score);
		// A null score view means the logs screen is not in rootView, so there is nothing to
		// refresh.
		if(score != null){
			score.setText(String.valueOf(baby.score));

			LinearLayout logsContainer = (LinearLayout) rootView.findViewById(R.id.logs_container);
			// Assumes the container holds only log items and that logs are only ever appended.
			// With 3 shown and 5 stored, index 3 is inserted at the top and then index 4 above it,
			// so the order stays newest first.
			int logsCount = logsContainer.getChildCount();
			if(logsCount < baby.getLogs().size()){
				for(int i = logsCount; i <= this.baby.getLogs().size() - 1; i++) {
					this.addLogItem(this.baby.getLogs().get(i), logsContainer, true);
				}
			}
		}
	}
}
