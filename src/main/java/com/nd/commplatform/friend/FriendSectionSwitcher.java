/*
 * Shows a vertical strip of section labels that the user taps to jump to a section. Twenty-seven
 * label views are created once. Each layout pass places as many labels as the height allows,
 * capped by the number of sections, and stacks them in equal cells. Each placed label is tagged
 * with the section index it stands for and shows that section's text. A tap reads the tag and
 * passes the index to the registered listener. No labels are placed until setSections supplies a
 * non-empty array.
 */
package com.nd.commplatform.friend;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class FriendSectionSwitcher extends ViewGroup implements
		View.OnClickListener {
	private String[] sections;

	public interface SectionSelectedListener {
		public void onSectionSelected(int position);
	}

	private SectionSelectedListener listener;

	/**
	 * Set by onLayout to the number of labels it placed.
	 */
	int visibleCount = 0;

	public FriendSectionSwitcher(Context context) {
		super(context);
		initViews();
	}

	public FriendSectionSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public FriendSectionSwitcher(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	/**
	 * Maps the k-th visible label to a section, stepping by the ratio rounded down. For example, 27
	 * sections shown in 9 labels gives a scale of 3, so the labels map to 0, 3, …, 24. The step is
	 * never below 1.
	 */
	private int sectionIndexFor(int count, int k) {
		int scale = 1;
		if (sections != null && sections.length > 0) {
			scale = sections.length / count;
		}
		return k * (scale > 0 ? scale : 1);
	}

	private void initViews() {
		setFocusable(false);
		setBackgroundColor(Color.rgb(0, 0, 0));

		setBackgroundOpaque(true);
		// The 27 views are the upper bound on labels: onLayout also caps the visible count by
		// getChildCount(), and measureHeight falls back to 27 rows when no sections are set.
		for (int i = 0; i < 27; i++) {
			TextView letterView = createLabelView();
			letterView.setOnClickListener(this);
			addView(letterView);
		}
	}

	private void bindLabel(int i, TextView tv) {
		if (sections != null && sections.length > i) {
			tv.setText(sections[i]);
		} else {
			tv.setText(null);
		}
	}

	private void setBackgroundOpaque(boolean opaque) {
		Drawable background = super.getBackground();
		if (background != null) {
			int alpha = opaque ? 0 : 127;
			// mutate() keeps the alpha change on this view's drawable instead of on state shared
			// with other drawables from the same resource.
			background.mutate().setAlpha(alpha);
		}
		invalidate();
	}

	/**
	 * 根据可用区域和字体高度，计算合适的条数
	 * 
	 * @param letterHeight
	 *            区域起点
	 * @param height
	 *            区域终点
	 * @return 合适的条数
	 */
	private int fitCount(int letterHeight, int height) {
		// Each label takes twice the letter height. Example: 540 px of height and a letter height
		// of 20 gives 540 / 40 = 13 labels; a result of 0 or below becomes 1.
		int er = (height - letterHeight) / (2 * (measureLetterHeight() + 0));
		er = er <= 0 ? 1 : er;
		return er;
	}

	private TextView createLabelView() {
		TextView letterView = new TextView(super.getContext());
		letterView.setLayoutParams(new LayoutParams(0, 0));
		letterView.setPadding(0, 0, 0, 0);
		letterView.setGravity(Gravity.CENTER);
		letterView.setTextColor(Color.rgb(0, 0, 0));
		return letterView;
	}

	private int measureLetterWidth() {
		TextView labelView = (TextView) getChildAt(0);
		int paddingWidth = getPaddingLeft() + getPaddingRight();
		// Width of one capital H in the first label's paint plus this view's horizontal padding;
		// measureWidth uses four of these when it is not given an exact size.
		return (int) labelView.getPaint().measureText("H") + paddingWidth;
	}

	private int computeCellHeight(int height) {
		int slotNum = 0;
		if (sections != null) {
			// Uses the same count as onLayout, so children are measured to the cell height they
			// are later laid out in: with 540 px and 27 sections this is min(13, 27) = 13 cells of
			// round(540 / 13) = 42 px.
			slotNum = Math.min(fitCount(0, height),
					sections.length);
		}
		if (slotNum > 0) {
			return (int) Math.round((double) height / (slotNum));
		}
		return 0;
	}

	private int measureLetterHeight() {
		TextView letterView = (TextView) getChildAt(0);
		// Paint reports ascent as a negative number, so it is negated before descent is added to
		// get the full text height.
		float ascent = -letterView.getPaint().ascent();
		float descent = letterView.getPaint().descent();
		float baseline = ascent + descent;
		return (int) (Math.ceil(baseline) + getPaddingTop() + getPaddingBottom());
	}

	/**
	 * 测量宽度
	 */
	protected int measureWidth(int widthMeasureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(widthMeasureSpec);
		int specSize = MeasureSpec.getSize(widthMeasureSpec);

		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			result = measureLetterWidth() * 4;
			if (specMode == MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}
		return result;
	}

	public void setOnSectionSelectedListener(SectionSelectedListener listener) {
		this.listener = listener;
	}

	/**
	 * 设置索引
	 * @param sections 索引
	 */
	public void setSections(String[] sections) {
		this.sections = sections;
		requestLayout();
		invalidate();
	}

	/**
	 * 测量高度
	 */
	protected int measureHeight(int heightMeasureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(heightMeasureSpec);
		int specSize = MeasureSpec.getSize(heightMeasureSpec);

		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			if (sections != null) {
				// Asks for one letter height per section, or one per label view when no sections
				// are set; an AT_MOST limit then clips it.
				result = measureLetterHeight() * sections.length;
			} else {
				result = measureLetterHeight() * 27;
			}
			if (specMode == MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}
		return result;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			setBackgroundOpaque(false);
			break;
		}
		case MotionEvent.ACTION_UP: {
			setBackgroundOpaque(true);
			break;
		}
		default:
			break;

		}
		// The background changes above do not consume the event, so the child labels still receive
		// it and their click listeners fire.
		return super.dispatchTouchEvent(event);
	}

	@Override
	public void onClick(View v) {
		if (v instanceof TextView) {
			if (listener != null) {
				// The tag is the section index stored by onLayout; a label that has never been
				// placed has no tag and is ignored.
				Integer section = (Integer) ((TextView) v).getTag();
				if (section != null) {
					listener.onSectionSelected(section.intValue());
				}
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		int vcount = 0;
		if (sections != null) {
			vcount = sections.length;
			// top and bottom are positions in the parent, so bottom - top is this view's height.
			vcount = Math.min(fitCount(top, bottom), vcount);
			vcount = Math.min(vcount, getChildCount());
		}
		int cellHeight = 0;
		if (vcount > 0) {
			cellHeight = (int) Math.round((double) (bottom - top) / (vcount));
		}
		visibleCount = vcount;

		int top2 = 0;
		int width = right - left;
		for (int i = 0; i < vcount; i++) {
			TextView labelView = (TextView) getChildAt(i);
			labelView.layout(0, top2, width, top2 + cellHeight);
			top2 += cellHeight;
			// Spreads the visible labels over all sections: with 13 labels and 27 sections the
			// scale is 27 / 13 = 2, so the labels show sections 0, 2, …, 24.
			int sectionIdx = sectionIndexFor(vcount, i);
			labelView.setTag(Integer.valueOf(sectionIdx));
			bindLabel(sectionIdx, labelView);
		}

		for (int i = vcount; i < 27; i++) {
			// Unused labels get a zero-size frame, so they take no space and show nothing.
			getChildAt(i).layout(-1, -1, -1, -1);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec,
		      int heightMeasureSpec) {		
		int maxWidth = measureWidth(widthMeasureSpec);
		int maxHeight = measureHeight(heightMeasureSpec);

		setMeasuredDimension(maxWidth, maxHeight);

		// Every child, shown or not, is measured to the full width and one cell height; onLayout
		// decides which of them are actually placed.
		int cellHeight = computeCellHeight(maxHeight);
		int widthSpec = MeasureSpec.makeMeasureSpec(maxWidth,
				MeasureSpec.EXACTLY);
		int heightSpec = MeasureSpec.makeMeasureSpec(cellHeight,
				MeasureSpec.EXACTLY);
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			getChildAt(i).measure(widthSpec, heightSpec);
		}
	}
}
