/*
 * Shows a FAQ as an expandable list in which each question is a group with exactly one child
 * holding its answer. Questions and answers come from two parallel string-array resources, indexed
 * by group position. mIsSelect records which group shows its "open" arrow. The expand listener
 * sets the expanded group and clears the others while collapsing them, and the group views read it
 * to choose the arrow and the divider. The layout and views are set up in findViews rather than in
 * onCreate.
 */
package com.sollevex.activitys;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollevex.main.R;

public class QuestionActivity extends BaseActivity {

	/**
	 * 控件
	 */
	private ExpandableListView mElvQuestion;
	private ImageButton mBtnBack;

	private String[] mQuestion;
	private String[] mAnswer;
	/**
	 * Boxed, so entries start as null. Every reader checks for null before unboxing, so a group
	 * that was never touched counts as not selected.
	 */
	private Boolean[] mIsSelect;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	@Override
	protected void findViews() {
		setContentView(R.layout.question_expandable_listview);

		mElvQuestion = (ExpandableListView) findViewById(R.id.elvQuestion);
		mBtnBack = (ImageButton) findViewById(R.id.btnBack);

		mQuestion = getResources().getStringArray(R.array.question);
		mAnswer = getResources().getStringArray(R.array.answer);

		// Sized by the question array. Answers are read at the same group positions, so the answer
		// array needs at least as many entries.
		mIsSelect = new Boolean[mQuestion.length];

		QuestionExpandableListAdapter adapter = new QuestionExpandableListAdapter(mQuestion, mAnswer);

		mElvQuestion.setAdapter(adapter);

		// Removes the built-in expand indicator; the arrow drawn on the question text takes its
		// place.
		mElvQuestion.setGroupIndicator(null);
	}

	@Override
	protected void addListeners() {
		mElvQuestion.setOnGroupExpandListener(new OnGroupExpandListener() {

			@Override
			public void onGroupExpand(int groupPosition) {
				// Keeps at most one group open: expanding one collapses every other index and
				// leaves only that index true.
				for (int i = 0; i < mQuestion.length; i++) {
					if (groupPosition != i) {
						mElvQuestion.collapseGroup(i);
						mIsSelect[i] = false;
					} else {
						mIsSelect[i] = true;
					}
				}

			}
		});

		mBtnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void refresh() {

	}

	class QuestionExpandableListAdapter extends BaseExpandableListAdapter {

		private String[] mAnswer;
		private String[] mQuestion;

		public QuestionExpandableListAdapter(String[] questions, String[] answer) {
			mQuestion = questions;
			mAnswer = answer;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Each group has one child, so childPosition is ignored and the answer at the group's
			// index is returned.
			return mAnswer[groupPosition];
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}

		@Override
		public int getGroupCount() {
			return mQuestion.length;
		}

		@Override
		public int getChildrenCount(int groupPosition) {

			return 1;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return mQuestion[groupPosition];
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			LayoutInflater inflater = getLayoutInflater();
			// A fresh view is inflated on every call and convertView is not reused, so the touch
			// listener below always binds to the current groupPosition.
			View groupView = inflater.inflate(R.layout.question_expanded_group, null);
			final TextView tvQuestion = (TextView) groupView.findViewById(R.id.tvQuestionGroub);
			final View vDivider = groupView.findViewById(R.id.vDivider);

			tvQuestion.setText(Html.fromHtml(mQuestion[groupPosition]));

			// Selected groups get left_arrow and no divider. Unselected or never-touched groups
			// get bottom_arrow with the divider shown.
			if (null != mIsSelect[groupPosition] && mIsSelect[groupPosition]) {
				tvQuestion.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.left_arrow, 0);
				vDivider.setVisibility(View.GONE);
			} else {
				tvQuestion.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.bottom_arrow, 0);
				vDivider.setVisibility(View.VISIBLE);
			}

			tvQuestion.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (null != mIsSelect[groupPosition] && mIsSelect[groupPosition]) {
						mIsSelect[groupPosition] = false;
						tvQuestion.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.bottom_arrow, 0);
					} else {
						mIsSelect[groupPosition] = true;
						tvQuestion.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.left_arrow, 0);
					}
					// The flag and arrow are flipped first. Returning false lets the touch carry
					// on to the list, so the group still expands or collapses as usual.
					return false;
				}
			});

			return groupView;
		}

		@Override
		public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			LayoutInflater mInflater = getLayoutInflater();
			View childView = mInflater.inflate(R.layout.question_expanded_child, null);

			TextView tvQuestion = (TextView) childView.findViewById(R.id.tvQuestionGroub);
			LinearLayout llText = (LinearLayout) childView.findViewById(R.id.LlText);
			LinearLayout llContent = (LinearLayout) childView.findViewById(R.id.LlContent);
			TextView tv360 = (TextView) childView.findViewById(R.id.tv360);
			TextView tvPhone = (TextView) childView.findViewById(R.id.tvPhone);

			// Group 1 ignores its answer and shows the fixed llText block. Group 0 renders HTML
			// with clickable links, and group 11 hides the text and shows llContent. Group 10
			// shows the raw string, and every other group renders HTML without link handling.
			if (groupPosition != 1) {
				llText.setVisibility(View.GONE);
				llContent.setVisibility(View.GONE);
				tvQuestion.setVisibility(View.VISIBLE);

				if (groupPosition == 0) {
					tvQuestion.setText(Html.fromHtml(mAnswer[groupPosition]));
					tvQuestion.setMovementMethod(LinkMovementMethod.getInstance());
				} else if (groupPosition == 11) {

					llContent.setVisibility(View.VISIBLE);
					tvQuestion.setVisibility(View.GONE);

					tvQuestion.setText(mAnswer[groupPosition]);
				} else if (groupPosition == 10) {
					tvQuestion.setText(mAnswer[groupPosition]);
				} else {
					tvQuestion.setText(Html.fromHtml(mAnswer[groupPosition]));
				}
			} else {
				tvQuestion.setVisibility(View.GONE);
				llContent.setVisibility(View.GONE);
				llText.setVisibility(View.VISIBLE);
			}

			return childView;
		}

	}

}
