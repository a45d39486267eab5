/*
 * Drives the header card of a leaderboard page: the rank and score text, the portrait, and two
 * alternative tab strips with back and share buttons plus level and sort radio groups. Each
 * strip's CardViews is filled from two places, its own inflated tab layout and the shared header,
 * so bindHeaderViews and the matching bind*Tabs call must both run before show*Tabs. show*Tabs
 * swaps a strip into the container and makes it currentViews, which getLevel, getSortMode, onClick
 * and onCheckedChanged all read. A radio change calls resetList on the owning LeaderboardListView,
 * which re-queries with the new level and sort mode.
 */
package com.nd.commplatform.account;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.account.Res.DrawableIds;
import com.nd.commplatform.account.Res.IdRes;
import com.nd.commplatform.account.Res.StringRes;
import com.nd.commplatform.entry.NdIcon;
import com.nd.commplatform.entry.NdUserRankInfo;

public class RankCardController implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	private Context context;
	private ViewGroup panel;
	private ImageView icon;
	private TextView nameText;
	private TextView scoreText;
	private CardViews secondaryViews;
	private ViewGroup container;
	private CardViews primaryViews;
	/**
	 * Strip last shown by show*Tabs; until then it is null, and getLevel and getSortMode return 0.
	 */
	private CardViews currentViews;
	/**
	 * Holds the leaderboard id set by LeaderboardListView and passes it to the share dispatch.
	 */
	private String ownerUin;
	/**
	 * Tag from the last successful page response; cleared on each resetList.
	 */
	private String ownerNick;
	private LeaderboardListView owner;
	private View emptyView;
	/**
	 * When false, show*Tabs hides the share button and removes its listener.
	 */
	private boolean showButtons = true;

	public RankCardController() {
		this.primaryViews = new CardViews();
		this.secondaryViews = new CardViews();

	}

	/**
	 * Builds the rank sentence, reading getAvatar as the score and getTitle as a number. Position
	 * 0 shows emptyView and returns an empty string, as does a null or "0" score. A title below
	 * 100 uses the plain position text; otherwise a percentage is derived and rounded up to a
	 * multiple of five. Title 300 at position 1000 gives 300*100/1000 = 30, used as is in the
	 * top-percent text; 120 at 1000 gives 12, which becomes (12+5)/5*5 = 15.
	 */
	private String describeRank(NdUserRankInfo rank,
			int pos) {
		
		String str1 = "";
		
		String score = rank.getAvatar();
		
		if (pos == 0) {
			this.emptyView.setVisibility(0);
			return str1;
		}
		
		if ((score == null) || (score.trim().equals("0"))) {
			return str1;
		}
		
		// getTitle must hold a decimal integer, or parseInt throws.
		int iScore = Integer.parseInt(rank.getTitle());
		
		String name = rank.getUserName();
		
		AccountService localAccountService = AccountService.getInstance();
		// The current user's own row shows the self-name string instead of the user name.
		if ((rank.getUserId() != null)
				&& (rank.getUserId().equals(localAccountService.getChannelId()))) {
			name = this.context.getString(StringRes.rank_self_name);
		}
		
		if (iScore < 100) {
			str1 = this.context.getString(StringRes.rank_position_text,
					name, String.valueOf(iScore), Integer.valueOf(pos));
		} else {
			
			// Position 0 already returned above, so only negative positions are clamped here,
			// which keeps the divisions below off zero.
			if (pos <= 0) {
				pos = 1;
			}
			
			int fillPos = (int) Math.ceil(iScore * 100.0 / pos);
			// Above 80 the complement is shown instead: title 850 at position 1000 gives 85, so
			// (1000-850)*100/1000 = 15 goes into the beat-percent text, clamped to 5..20.
			if (fillPos > 80) {
				int fillNeg = (int) Math.ceil((pos - iScore) * 100.0 / pos);
				// Round up to the next multiple of five
				if (fillNeg % 5 != 0) {
					// Integer division does the rounding: 13 becomes (13+5)/5*5 = 15.
					fillNeg = (int) Math
							.ceil((fillNeg + 5) / 5 * 5);
				}
				
				if (fillNeg < 5) {
					fillNeg = 5;
				}
				
				if (fillNeg > 20) {
					fillNeg = 20;
				}
				str1 = this.context.getString(StringRes.rank_beat_percent_text,
						name, String.valueOf(fillNeg), Integer.valueOf(pos));
			} else {
				
				if (fillPos % 5 != 0) {
					fillPos = (int) Math.ceil((fillPos + 5) / 5 * 5);
					}
				
				// Clamped to 5..80 after rounding, so the top-percent text stays within the 80
				// cutoff used to pick this branch.
				if (fillPos < 5) {
					fillPos = 5;
					}
				
				if (fillPos > 80)
					fillPos = 80;
				str1 = this.context.getString(StringRes.rank_top_percent_text,
						name, String.valueOf(fillPos), Integer.valueOf(pos));
			}
		}
		
		return str1;
	}

	/**
	 * Shows the default portrait first so an old picture does not linger, then requests the
	 * portrait by user id. getScore carries the icon key sent with the request; when a reply has a
	 * bitmap, its name is written back through setScore so the next request sends it.
	 */
	private void loadAvatar(final NdUserRankInfo paramRank) {
		this.icon.setImageResource(DrawableIds.default_portrait);
		String id = paramRank.getUserId();
		
		if (id == null) {
			return;
		}
		
		String iconKey = paramRank.getScore();
		
		// A null key is sent as an empty string.
		if (iconKey == null) {
			iconKey = "";
		}
		
		AccountService localAccountService = AccountService.getInstance();
		ResultCallback localResultCallback = new ResultCallback() {
			@Override
			public void callback(int paramAnonymousInt,
					Object paramAnonymousObject) {
				onIconResult(paramAnonymousInt, (NdIcon) paramAnonymousObject);
			}
			public void onIconResult(int paramAnonymousInt, NdIcon icon) {	
				if (icon != null) {
					Bitmap bitmap = icon.getBitmap();
					if (bitmap != null) {
						String key = icon.getName();
						paramRank.setScore(key);
						RankCardController.this.icon.setImageBitmap(bitmap);
					}
				}
			}
		};
		localAccountService.queryPortrait(id, iconKey, DateUtils.getScreenClass(this.context), this.context,
				localResultCallback);
	}

	/**
	 * A non-blank region is returned trimmed. Otherwise a null or "0" avatar value yields the
	 * no-score text, worded for self or for another user, and any other value is placed into the
	 * score text.
	 */
	private String describeScore(NdUserRankInfo paramRank) {
		String str1 = paramRank.getRegion();
		if (str1 == null) {
			str1 = "";
		}
		String str2 = str1.trim();
		if ("".equals(str2)) {
			String str3 = paramRank.getAvatar();
			if ((str3 == null) || (str3.trim().equals("0"))) {
				String str4 = paramRank.getUserId();

				if ((str4 != null)
						&& (str4.equals(AccountService.getInstance().getChannelId()))) {
					str2 = this.context.getString(StringRes.rank_no_score_text, this.context.getString(StringRes.rank_no_score_self));
				} else {
					str2 = this.context.getString(StringRes.rank_no_score_text, this.context.getString(StringRes.rank_no_score_other));
				}
			} else {
				str2 = this.context.getString(StringRes.rank_score_text, str3);
			}
		}
		return str2;
	}

	/**
	 * Only the third level radio and the all-sort radio of the current strip are toggled.
	 */
	private void setButtonsEnabled(boolean paramBoolean) {
		this.currentViews.levelThirdRadio.setEnabled(paramBoolean);
		this.currentViews.sortAllRadio.setEnabled(paramBoolean);
	}

	private void clearTexts() {
		this.nameText.setText("");
		this.scoreText.setText("");
	}

	public void showPrimaryTabs() {
		this.container.removeAllViews();
		this.primaryViews.backButton.setOnClickListener(this);
		
		if (!this.showButtons) {
			this.primaryViews.shareButton.setVisibility(View.INVISIBLE);
			this.primaryViews.shareButton.setOnClickListener(null);
		} else {
			this.primaryViews.shareButton.setVisibility(View.VISIBLE);
			this.primaryViews.shareButton.setOnClickListener(this);
		}

		// The listener is detached while the checks are set, so these programmatic changes do not
		// trigger resetList, and reattached afterwards.
		this.primaryViews.sortGroup.setOnCheckedChangeListener(null);
		this.primaryViews.sortAllRadio.setChecked(getSortMode() == 0);
		this.primaryViews.sortFriendRadio.setChecked(getSortMode() == 1);
		this.primaryViews.sortGroup.setOnCheckedChangeListener(this);
		
		AccountService localAccountService = AccountService.getInstance();
		if (localAccountService.isLoggedIn()) {
			this.primaryViews.sortGroup.setVisibility(View.VISIBLE);
		} else {
			this.primaryViews.sortGroup.setVisibility(View.GONE);
		}

		this.container.addView(this.primaryViews.root);
		this.primaryViews.levelGroup.setOnCheckedChangeListener(null);

		this.primaryViews.levelFirstRadio.setChecked(getLevel() == 1);
		this.primaryViews.levelSecondRadio.setChecked(getLevel() == 2);
		// Level 0 maps to the third radio, matching getLevel.
		boolean flag = getLevel() == 0;
		this.primaryViews.levelThirdRadio.setChecked(flag);
		this.primaryViews.levelGroup.setOnCheckedChangeListener(this);
		this.primaryViews.levelGroup.setVisibility(View.VISIBLE);
		this.secondaryViews.sortGroup.setVisibility(View.GONE);
		// Assigned last, so the getLevel and getSortMode calls above read the strip that was
		// showing before and carry its choices over.
		this.currentViews = this.primaryViews;
	}

	/**
	 * Re-enables the radios first. On code 0, a null rank at position 0 clears both texts, a null
	 * rank elsewhere shows the unavailable text, and a rank fills the name, score and portrait. On
	 * any other code the texts are cleared only when no rank came back, so an earlier card stays.
	 */
	public void updateCard(int responseCode, NdUserRankInfo rank, int position) {
		setButtonsEnabled(true);
		
		switch (responseCode) {
		case 0:
			if ((rank == null) && (position == 0)) {
				clearTexts();
			} else if (rank == null) {
				showErrorText();
			} else {
				String describeRank = describeRank(rank, position);
				nameText.setText(describeRank);
				String describeScore = describeScore(rank);
				scoreText.setText(describeScore);
				loadAvatar(rank);
			}
			break;
		default:
			if (rank == null) {
				clearTexts();
			}
			break;
		}
		
	}

	public void bindPrimaryTabs(View paramView) {
		this.primaryViews.root = paramView;
		this.primaryViews.backButton = (Button) paramView.findViewById(IdRes.leaderboard_back_button);
		this.primaryViews.shareButton = (Button) paramView.findViewById(IdRes.leaderboard_share_button);
		this.primaryViews.sortGroup = ((RadioGroup) paramView.findViewById(IdRes.primary_sort_group));
		this.primaryViews.sortAllRadio = ((RadioButton) paramView.findViewById(IdRes.primary_sort_all));
		this.primaryViews.sortFriendRadio = ((RadioButton) paramView.findViewById(IdRes.primary_sort_friends));
	}

	public void setContainer(ViewGroup paramViewGroup) {
		this.container = paramViewGroup;
	}

	public void setOwner(LeaderboardListView paramLeaderboardListView) {
		this.owner = paramLeaderboardListView;
	}

	public void setOwnerNick(String paramString) {
		this.ownerNick = paramString;
	}

	public void setShowButtons(boolean paramBoolean) {
		this.showButtons = paramBoolean;
	}

	public void showSecondaryTabs() {
		this.container.removeAllViews();
		this.secondaryViews.backButton.setOnClickListener(this);
		
		if (!this.showButtons) {
			this.secondaryViews.shareButton.setVisibility(View.INVISIBLE);
			this.secondaryViews.shareButton.setOnClickListener(null);
		} else {
			this.secondaryViews.shareButton.setVisibility(View.VISIBLE);
			this.secondaryViews.shareButton.setOnClickListener(this);
		}

		// Mirrors showPrimaryTabs with the roles swapped: here the level group comes from the tab
		// layout and the sort group from the header, and the header's primary level group is
		// hidden.
		this.secondaryViews.levelGroup.setOnCheckedChangeListener(null);
		this.secondaryViews.levelFirstRadio.setChecked(getLevel() == 1);
		this.secondaryViews.levelSecondRadio.setChecked(getLevel() == 2);
		this.secondaryViews.levelThirdRadio.setChecked(getLevel() == 0);
		this.secondaryViews.levelGroup.setOnCheckedChangeListener(this);
		this.secondaryViews.levelGroup.setVisibility(View.VISIBLE);
		this.container.addView(this.secondaryViews.root);
		this.secondaryViews.sortGroup.setOnCheckedChangeListener(null);

		this.secondaryViews.sortAllRadio.setChecked(getSortMode() == 0);
		this.secondaryViews.sortFriendRadio.setChecked(getSortMode() == 1);
		this.secondaryViews.sortGroup.setOnCheckedChangeListener(this);
		
		AccountService localAccountService = AccountService.getInstance();
		if (localAccountService.isLoggedIn()) {
			this.secondaryViews.sortGroup.setVisibility(View.VISIBLE);
		} else {
			this.secondaryViews.sortGroup.setVisibility(View.GONE);
		}

		this.primaryViews.levelGroup.setVisibility(View.GONE);
		this.currentViews = this.secondaryViews;
	}

	public void bindSecondaryTabs(View paramView) {
		this.secondaryViews.root = paramView;
		this.secondaryViews.backButton = ((Button) paramView.findViewById(IdRes.leaderboard_back_button));
		this.secondaryViews.shareButton = ((Button) paramView.findViewById(IdRes.leaderboard_share_button));
		this.secondaryViews.levelGroup = ((RadioGroup) paramView.findViewById(IdRes.secondary_level_group));
		this.secondaryViews.levelFirstRadio = ((RadioButton) paramView.findViewById(IdRes.level_first));
		this.secondaryViews.levelSecondRadio = ((RadioButton) paramView.findViewById(IdRes.level_second));
		this.secondaryViews.levelThirdRadio = ((RadioButton) paramView.findViewById(IdRes.level_third));
	}

	public void setOwnerUin(String paramString) {
		this.ownerUin = paramString;
	}

	/**
	 * Shown while a refetch is pending: radios disabled, emptyView gone (8 is View.GONE), loading
	 * text in place.
	 */
	public void showEmptyState() {
		setButtonsEnabled(false);
		this.emptyView.setVisibility(8);
		this.nameText.setText(StringRes.rank_loading);
		this.scoreText.setText("");
	}

	/**
	 * Must run before show*Tabs. It sets the context used by every string lookup and fills the
	 * primary level group and the secondary sort group from the header.
	 */
	public void bindHeaderViews(View paramView) {
		this.context = paramView.getContext();

		this.primaryViews.levelGroup = ((RadioGroup) paramView
				.findViewById(IdRes.primary_level_group));
		this.primaryViews.levelFirstRadio = ((RadioButton) paramView
				.findViewById(IdRes.level_first));
		this.primaryViews.levelSecondRadio = ((RadioButton) paramView
				.findViewById(IdRes.level_second));
		this.primaryViews.levelThirdRadio = ((RadioButton) paramView
				.findViewById(IdRes.level_third));
		this.panel = ((ViewGroup) paramView
				.findViewById(IdRes.rank_info_panel));
		this.icon = ((ImageView) paramView
				.findViewById(IdRes.rank_portrait));
		this.nameText = ((TextView) paramView
				.findViewById(IdRes.rank_text));
		this.scoreText = ((TextView) paramView
				.findViewById(IdRes.rank_score_text));
		AccountService localAccountService = AccountService.getInstance();
		// The rank panel is visible only if the user is logged in at bind time; this is the only
		// place its visibility is set.
		if (localAccountService.isLoggedIn())
			this.panel.setVisibility(0);
		else {
			this.panel.setVisibility(8);
		}
		this.secondaryViews.sortGroup = ((RadioGroup) paramView.findViewById(IdRes.secondary_sort_group));
		this.secondaryViews.sortAllRadio = ((RadioButton) paramView.findViewById(IdRes.secondary_sort_all));
		this.secondaryViews.sortFriendRadio = ((RadioButton) paramView.findViewById(IdRes.secondary_sort_friends));
	}

	public void showErrorText() {
		this.nameText.setText(StringRes.rank_unavailable);
	}

	public void setEmptyView(View paramView) {
		this.emptyView = paramView;
	}

	/**
	 * Maps the checked level radio to 1, 2 or 0. With no strip shown or nothing checked the result
	 * is also 0, the same as the third radio.
	 */
	public int getLevel() {
		int ret = 0;
		
		if (this.currentViews != null)
			if (this.currentViews.levelFirstRadio.isChecked()) {
				ret = 1;
			} else if (this.currentViews.levelSecondRadio.isChecked()) {
				ret = 2;
			} else if (this.currentViews.levelThirdRadio.isChecked()) {
				ret = 0;
			}
		
		return ret;
	}

	/**
	 * Returns 1 only when the friends radio is checked and the all radio is not; any other
	 * combination gives 0.
	 */
	public int getSortMode() {
		int ret = 0;
		if ((this.currentViews != null) && (!this.currentViews.sortAllRadio.isChecked())
				&& (this.currentViews.sortFriendRadio.isChecked())) {
			ret = 1;
		}

		return ret;
	}

	@Override
	public void onCheckedChanged(RadioGroup paramRadioGroup, int paramInt) {
		// Only the current strip's level and sort groups trigger a reload; other groups are
		// ignored.
		if ((paramRadioGroup == this.currentViews.levelGroup)
				|| (paramRadioGroup == this.currentViews.sortGroup))
			this.owner.resetList();
	}

	@Override
	public void onClick(View parmView) {
		// Back pops the page with no bundle. Share dispatches the share title with type 3, the
		// owner uin and the nick from the last response.
		if (parmView == this.currentViews.backButton) {
			MessageBus.popPage((DataBundle) null);
		} else if (parmView == this.currentViews.shareButton) {
			int type = 3;
			String awardName = this.context.getString(StringRes.rank_share_title);
			PostEditView.dispatchInfoWithExtras(awardName, type,
					this.ownerUin, this.ownerNick);
		}
	}

	/**
	 * Views of one tab strip; each field stays null until the bind methods fill it.
	 */
	class CardViews {
		public View root;
		public Button backButton;
		public Button shareButton;
		public RadioGroup sortGroup;
		public RadioButton sortAllRadio;
		public RadioButton sortFriendRadio;
		public RadioGroup levelGroup;
		public RadioButton levelFirstRadio;
		public RadioButton levelSecondRadio;
		public RadioButton levelThirdRadio;

		private CardViews() {
		}
	}
}
