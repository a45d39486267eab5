/*
 * Edits the signed-in user's profile: name, nickname, gender, birthday, region and avatar.
 * Selection state lives in the gender, birthYear/Month/Day, provinceCode and cityCode fields. The
 * constructor seeds them with defaults, fillUserInfo overwrites them from NdUserInfo, the chained
 * pick dialogs (year→month→day and province→city) update them, and SaveProfileClickListener reads
 * them. Avatars come back through onActivityResult, which scales and crops the image and uploads
 * it at once. Each network call follows the same order: updateLoading(false), replaceRequest with
 * its key, updateLoading(true), then the service call whose callback turns loading off.
 */
package com.nd.commplatform.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.entry.Gender;
import com.nd.commplatform.entry.NdIcon;
import com.nd.commplatform.entry.NdUserInfo;
import com.nd.commplatform.widget.BasePage;
import com.nd.commplatform.widget.CityTable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.List;

public class ProfileEditPage extends BasePage {
	/**
	 * One replaceRequest key for each kind of call this page makes.
	 */
	private static final int LOAD_ICON			= 1;
	private static final int LOAD_INFO			= 2;
	private static final int UPLOAD_AVATAR		= 3;
	private static final int SAVE_INFO			= 4;
	/**
	 * This is separate from the inherited clickListener, which handles saving. It serves the
	 * avatar, gender, birthday and region views, and also the PhotoPickerDialog buttons.
	 */
	protected ProfileClickListener clickListener2;
	protected EditText nameInput;
	protected EditText signInput;
	protected TextView genderView;
	protected TextView birthdayView;
	protected TextView regionView;
	private View avatarContainer;
	private TextView avatarHint;
	protected ImageView avatarView;
	private TextView avatarChangeHint;
	
	/**
	 * These values are read from NdUserInfo accessors in fillUserInfo and written back through the
	 * matching setters in SaveProfileClickListener.
	 */
	private Gender gender;
	private String birthYear;
	private String birthMonth;
	private String birthDay;
	
	private String provinceCode;
	private String cityCode;
	
	/**
	 * Set just before uploadAvatar and cleared when the upload succeeds.
	 */
	private Bitmap pendingAvatar;
	/**
	 * When non-null, onActivityResult uses this file as a last decoding fallback and then deletes
	 * it.
	 */
	private Uri cameraImageUri;
	
	@Override
	protected View createView(final LayoutInflater inflator) {
		return inflator.inflate(Res.layout.profile_edit_page, null);
	}
	@Override
	protected void onViewCreated(final View view) {
		this.clickListener2 = new ProfileClickListener();
		this.avatarContainer = view.findViewById(Res.id.avatar_container);
		this.avatarContainer.setOnClickListener(this.clickListener2);
		this.avatarHint = (TextView)view.findViewById(Res.id.avatar_hint);
		this.avatarView = (ImageView)view.findViewById(Res.id.avatar_image);
		this.avatarChangeHint = (TextView)view.findViewById(Res.id.avatar_change_hint);
		// The change hint stays hidden until an avatar bitmap is actually shown.
		this.avatarChangeHint.setVisibility(View.GONE);
		this.avatarView = (ImageView)view.findViewById(Res.id.avatar_image);
		this.nameInput = (EditText)view.findViewById(Res.id.name_input);
		this.signInput = (EditText)view.findViewById(Res.id.sign_input);
		this.genderView = (TextView)view.findViewById(Res.id.gender);
		this.genderView.setOnClickListener(this.clickListener2);
		this.birthdayView = (TextView)view.findViewById(Res.id.birthday);
		this.birthdayView.setOnClickListener(this.clickListener2);
		this.regionView = (TextView)view.findViewById(Res.id.region);
		this.regionView.setOnClickListener(this.clickListener2);
	}
	@Override
	protected void onDataLoaded(final boolean success, final int errorCode) {
		// Cached user info fills the form at once. Without it, loadUser fetches the info and the
		// callback fills the form or shows the error. In both cases the avatar load starts
		// afterward.
		if (success) {
			NdUserInfo ndUserInfo = UserInfoManager.getInstance().getUserInfo();
			if (ndUserInfo != null) {
				this.fillUserInfo(ndUserInfo);
			}else{
				ResultCallback callback = new ResultCallback() {
					// callback casts its data to NdUserInfo and forwards it here.
					public void onUserInfoLoaded(int errorCode, NdUserInfo info) {
						ProfileEditPage.this.updateLoading(false);
						if(errorCode == 0){
				        	fillUserInfo(info);
				        }else{
				        	ToastUtil.showError(this, getContext(), errorCode);
				        }
					}
					@Override
					public void callback(int resultCode, Object data) {
						this.onUserInfoLoaded(resultCode, (NdUserInfo)data);
					}
				};
				this.updateLoading(false);
				this.replaceRequest(LOAD_INFO, callback, true);
				this.updateLoading(true);
				UserInfoManager.getInstance().loadUser(callback ,getContext());
			}
			this.loadDefaultAvatar();
		}
	}
	private void fillUserInfo(final NdUserInfo ndUserInfo) {
		final CityTable cityTable = CityTable.getInstance(this.getContext());
		// The NdUserInfo getters map to the form fields exactly as written, and the save listener
		// mirrors this mapping.
		this.gender = ndUserInfo.getBirthday();
		birthYear = ndUserInfo.getEmail();
		birthMonth = ndUserInfo.getPhone();
		birthDay = ndUserInfo.getRealName();
		provinceCode = ndUserInfo.getAvatarId();
		cityCode = ndUserInfo.getRegionCode();
		this.nameInput.setText(ndUserInfo.getSignature());
		this.signInput.setText(ndUserInfo.getNickName());
		this.genderView.setText(this.genderToText(this.gender));
		// A birthday is shown only when all three parts are non-empty and none is "0". A
		// single-digit month or day gets a leading zero, so "1990", "3", "7" becomes "1990-03-07".
		if(birthYear.length() != 0 && birthMonth.length() != 0 && birthDay.length() != 0 &&
				!birthYear.equalsIgnoreCase("0") && !birthMonth.equalsIgnoreCase("0") && !birthDay.equalsIgnoreCase("0")){
			this.birthdayView.setText(birthYear + "-" + (birthMonth.length() < 2 ? "0" : "") + birthMonth + "-" + (birthDay.length() < 2 ? "0" : "") + birthDay);
		}
		// Province and city names are joined with no separator.
		this.regionView.setText(cityTable.getNameByCode(provinceCode) + cityTable.getNameByCode(cityCode));
	}
	/**
	 * Only Male and Female map to a label; any other value, including null, gives "".
	 */
	private String genderToText(final Gender gender2) {
		int resId = -1;
		if (gender2 == Gender.Male){
			resId = Res.string.gender_male;
		}else if (gender2 == Gender.Female){
			resId = Res.string.gender_female;
		}
		return resId < 0 ? "" : this.getContext().getString(resId);
	}
	/**
	 * The icon is applied only when it carries a bitmap. Otherwise the avatar hint stays visible
	 * and nothing is reported.
	 */
	private void loadDefaultAvatar() {
		ResultCallback callback = new ResultCallback() {
			public void onIconLoaded(final int errorCode, final NdIcon icon) {
				ProfileEditPage.this.updateLoading(false);
				if (icon != null && icon.getBitmap() != null){
					ProfileEditPage.this.avatarView.setImageBitmap(icon.getBitmap());
					// This view switch is the same one onActivityResult performs for a newly
					// picked avatar.
					ProfileEditPage.this.avatarContainer.setBackgroundDrawable(null);
					ProfileEditPage.this.avatarHint.setVisibility(View.GONE);
					ProfileEditPage.this.avatarView.setVisibility(View.VISIBLE);
					ProfileEditPage.this.avatarChangeHint.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void callback(int errorCode, Object data) {
				this.onIconLoaded(errorCode, (NdIcon)data);
			}
		};
		this.updateLoading(false);
		this.replaceRequest(LOAD_ICON, callback, true);
		this.updateLoading(true);
		UserInfoManager.getInstance().loadForScreen(callback, this.getContext());
	}
	@Override
	protected void prepare() {
		this.cancelable = true;
		this.reloadable = true;
		this.label = this.getContext().getString(Res.string.profile_edit_title);
		this.dirty = true;
		this.subtitle = this.getContext().getString(Res.string.profile_edit_save);
		this.clickListener = new SaveProfileClickListener();
		this.animated = false;
		this.scrollable = true;
	}
	private void launchCamera() {
		final Intent intent = new Intent( "android.media.action.IMAGE_CAPTURE" );
		// Crop is requested in the capture intent only when the SDK version is 5 or lower. The
		// result comes back under request code 1.
		if (DateUtils.getSdkVersion() <= 5) {
			intent.putExtra("crop", "true");
		}
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 120);
		intent.putExtra("outputY", 120);
		// return-data requests the bitmap in the "data" extra, which onActivityResult checks
		// first.
		intent.putExtra("return-data", true);
		final Activity activity = (Activity)this.getContext();
		activity.startActivityForResult(intent, 1);
	}
	private void launchGalleryPicker() {
		final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 120);
		intent.putExtra("outputY", 120);
		intent.putExtra("return-data", true);
		final Activity activity = (Activity)this.getContext();
		// Request code 3 is handled by the same branch as code 1.
		activity.startActivityForResult(intent, 3);
	}
	/**
	 * Center-crops to a square whose side is the shorter dimension. For 266x200 the side is 200,
	 * xo is 33 and yo is 0, so translating by -33 keeps columns 33..232. A bitmap that is already
	 * square is returned as the same object. A new bitmap is created in RGB_565, which has no
	 * alpha.
	 */
	private Bitmap cropToSquare(final Bitmap input) {
		int width = input.getWidth();
		int height = input.getHeight();
		if (width != height) {
			int side = width;
			if (width > height) {
				side = height;
			}
			final int xo = (width - side) / 2;
			final int yo = (height - side) / 2;
			final Bitmap cropped = Bitmap.createBitmap(side, side, Bitmap.Config.RGB_565);
			final Canvas canvas = new Canvas(cropped);
			canvas.translate(-xo, -yo);
			canvas.drawBitmap(input, 0, 0, null);
			return cropped;
		}
		return input;
	}
	/**
	 * Returns null when the resolver gives no stream, when reading throws IOException, or when the
	 * bytes do not decode; the stream is closed in every case.
	 */
	private Bitmap decodeUri(final Uri uri) {
		try {
			final InputStream in = this.getContext().getContentResolver().openInputStream(uri);
			if (in == null) {
				return null;
			}
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		final int MaxL = 200;
		// -1 is Activity.RESULT_OK; cancelled results and results without an Intent are ignored.
		if (resultCode == -1     && data != null) {
			int scaledWidth;
			int scaledHeight;
			switch (requestCode) {
				case 1:
				case 3: {
					Bitmap avatar = null;
					// The inline "data" bitmap is preferred, with decoding the returned Uri's
					// content as the fallback.
					if (data.getExtras() != null) {
						avatar = (Bitmap) data.getExtras().getParcelable("data");
					}
					if (avatar == null) {
						final Uri image = data.getData();
						if (image != null) {
							avatar = this.decodeUri(image);
						}
					}
					// If both the extra and the Uri gave nothing, the camera file is decoded. That
					// file is deleted whether or not it was needed.
					if (this.cameraImageUri != null) {
						if (avatar == null) {
							avatar = BitmapFactory.decodeFile(this.cameraImageUri.getPath());
						}
						final File tempFile = new File(this.cameraImageUri.getPath());
						if (tempFile.exists()) {
							tempFile.delete();
						}
					}
					if (avatar != null) {
						// Scale the shorter side down to MaxL, then crop the center square
						if (avatar.getWidth() > MaxL || avatar.getHeight() > MaxL) {
							if (avatar.getWidth() > avatar.getHeight()) {
								scaledWidth = MaxL * avatar.getWidth() / avatar.getHeight();
								scaledHeight = MaxL;
							}
							else {
								scaledWidth = MaxL;
								scaledHeight = MaxL * avatar.getHeight() / avatar.getWidth();
							}
							final Bitmap unCroppedAvatar = Bitmap.createScaledBitmap(avatar, scaledWidth, scaledHeight, false);
							avatar = this.cropToSquare(unCroppedAvatar);
							// cropToSquare may return its input unchanged, so recycling without
							// this identity check would destroy the avatar that is about to be
							// shown.
							if (avatar != unCroppedAvatar) {
								unCroppedAvatar.recycle();
							}
						}
						this.avatarView.setImageBitmap(avatar);
						this.avatarContainer.setBackgroundDrawable(null);
						this.avatarHint.setVisibility(View.GONE);
						this.avatarView.setVisibility(View.VISIBLE);
						this.avatarChangeHint.setVisibility(View.VISIBLE);
						// The upload starts as soon as an image is picked; it does not wait for
						// the save button.
						this.pendingAvatar = avatar;
						this.uploadAvatar();
					
					}
					break;
				}
				// The camera file is handed to the system crop activity, whose result returns
				// under code 1 and is processed above.
				case 2: {
					final Intent intent = new Intent("com.android.camera.action.CROP");
					intent.setData(this.cameraImageUri);
					intent.putExtra("aspectX", 1);
					intent.putExtra("aspectY", 1);
					intent.putExtra("outputX", 120);
					intent.putExtra("outputY", 120);
					intent.putExtra("noFaceDetection", true);
					intent.putExtra("scale", true);
					intent.putExtra("scaleUpIfNeeded", true);
					intent.putExtra("return-data", true);
					final Activity activity = (Activity)this.getContext();
					activity.startActivityForResult(intent, 1);
					break;
				}
				default:
					break;
			}
		}
	}
	/**
	 * Requires pendingAvatar to be non-null. The image is compressed to JPEG at quality 100 and
	 * uploaded as bytes. On success, bit 0x1 is set in ErrorLogger.changed, pendingAvatar is
	 * cleared, and the returned URL is stored through setCity on the cached user info if that info
	 * exists.
	 */
	private void uploadAvatar() {
		final Bitmap avatar = this.pendingAvatar;
		final ByteArrayOutputStream bos = new ByteArrayOutputStream();
		avatar.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		final byte[] data = bos.toByteArray();
		final ResultCallback callback = new ResultCallback() {
			public void onAvatarUploaded(final int errorCode, final String avatarUrl) {
				ProfileEditPage.this.updateLoading(false);
				if (errorCode == 0) {
					ErrorLogger.changed |= 0x1;
					ProfileEditPage.this.pendingAvatar = null;
					ToastUtil.showMessage(ProfileEditPage.this.getContext(), Res.string.avatar_upload_success);
					final NdUserInfo ndUserInfo = UserInfoManager.getInstance().getUserInfo();
					if (ndUserInfo != null) {
						ndUserInfo.setCity(avatarUrl);
					}
				}
				else {
					ToastUtil.showError(this, ProfileEditPage.this.getContext(), errorCode);
				}
			}
			@Override
			public void callback(int resultCode, Object data) {
				this.onAvatarUploaded(resultCode, (String)data);
			}
		};
		this.updateLoading(false);
		this.replaceRequest(UPLOAD_AVATAR, callback, true);
		this.updateLoading(true);
		AccountService.getInstance().uploadPortrait(data, this.getContext(), callback);
	}
	private void showAvatarDialog() {
		final PhotoPickerDialog dlg = new PhotoPickerDialog(this.getContext());
		dlg.setClickListener(this.clickListener2);
		dlg.show();
	}
	private void showCityDialog(final String province, final String name) {
		final CityTable cityTable = CityTable.getInstance(this.getContext());
		final List<String> cities = cityTable.getCities(province);
		// A province whose only city entry is blank is applied directly, with no dialog; the
		// region text is then the province name followed by that blank entry.
		if (cities.size() == 1 && cities.get(0).trim().length() == 0) {
			this.provinceCode = cityTable.getCodeByName(province);
			this.cityCode = cityTable.getCodeByName(cities.get(0));
			this.regionView.setText(province + cities.get(0));
		}
		else {
			// The last case-insensitive match is preselected; with no match the index stays -1 and
			// nothing is preselected.
			int selectIdx = -1;
			for (int i = 0; i < cities.size(); ++i) {
				if (name.equalsIgnoreCase(cities.get(i))) {
					selectIdx = i;
				}
			}
			final AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
			builder.setSingleChoiceItems((CharSequence[])cities.toArray(new CharSequence[cities.size()]), selectIdx, new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int idx) {
					final CityTable cityTable = CityTable.getInstance(ProfileEditPage.this.getContext());
					ProfileEditPage.this.provinceCode = cityTable.getCodeByName(province);
					ProfileEditPage.this.cityCode = cityTable.getCodeByName(cities.get(idx));
					ProfileEditPage.this.regionView.setText(province + cities.get(idx));
					dialog.cancel();
				}
			}).setNegativeButton(Res.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int item) {
					dialog.cancel();
				}
			}).show().setCanceledOnTouchOutside(false);
		}
	}
	private void showGenderDialog(final String name) {
		final String[] choices = new String[3];
		choices[0] = this.getContext().getResources().getString(Res.string.gender_male);
		choices[1] = this.getContext().getResources().getString(Res.string.gender_female);
		choices[2] = this.getContext().getResources().getString(Res.string.gender_unspecified);
		int selectIdx = -1;
		for (int i = 0; i < choices.length; ++i) {
			if (name.equalsIgnoreCase(choices[i].toString())) {
				selectIdx = i;
			}
		}
		// A name that matches no choice, such as the "" that genderToText returns for unset
		// values, preselects the third entry (unspecified).
		if (selectIdx < 0) {
			selectIdx = 2;
		}
		final AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
		builder.setSingleChoiceItems(choices, selectIdx, new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int idx) {
				dialog.cancel();
				// The third choice sets Gender.NULL and clears the displayed text.
				ProfileEditPage.this.gender = Gender.NULL;
				if (idx == 0) {
					ProfileEditPage.this.gender = Gender.Male;
				}
				else if (idx == 1) {
					ProfileEditPage.this.gender = Gender.Female;
				}
				if (idx <= 1) {
					ProfileEditPage.this.genderView.setText(choices[idx]);
				}
				else {
					ProfileEditPage.this.genderView.setText("");
				}
			}
		}).setNegativeButton(Res.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int item) {
				dialog.cancel();
			}
		}).show().setCanceledOnTouchOutside(false);
	}

	private void onGenderClicked(final Gender gender) {
		// A null gender opens no dialog.
		if (gender != null) {
			this.showGenderDialog(this.genderToText(gender));
		}
	}

	private void onBirthdayClick(final String year) {
		// A null birth year opens no dialog.
		if (year != null) {
			this.showYearDialog(year);
		}
	}

	private void showYearDialog(final String year) {
		// Years listed from the current one down to 1900
		int endYear = 1900;
		final int currentYear = DateUtils.getCurrentYear();
		if (currentYear >= 1900) {
			endYear = currentYear;
		}
		final int count = endYear - 1900 + 1;
		int selectIdx = -1;
		final String[] years = new String[count];
		for (int i = 0; i < count; ++i) {
			years[i] = "" + (endYear - i);
			if (year.equalsIgnoreCase(years[i].toString())) {
				selectIdx = i;
			}
		}
		final AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
		builder.setTitle((CharSequence)this.getContext().getResources().getString(Res.string.select_year));
		builder.setSingleChoiceItems((CharSequence[])years, selectIdx, new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int idx) {
				dialog.cancel();
				ProfileEditPage.this.showMonthDialog(years[idx], "");
			}
		}).setNegativeButton(Res.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int item) {
				dialog.cancel();
			}
		}).show().setCanceledOnTouchOutside(false);
	}

	/**
	 * DateUtils.getCurrentMonth is used here as zero-based. In the current year the list stops
	 * at the current month, so count = monthForNow + 1.
	 */
	public void showMonthDialog(final String year, final String month) {
		// Each month is compared in both unpadded and two-digit form, so "3" or "03" preselects
		// index 2. The stored labels are always "01".."12", and one of these is passed on to
		// showDayDialog.
		final int yearForNow = DateUtils.getCurrentYear();
		final int monthForNow = DateUtils.getCurrentMonth();
		int count = 12;
		final DecimalFormat df = new DecimalFormat("00");
		int selectIdx = -1;
		if (String.valueOf(yearForNow).equalsIgnoreCase(year)) {
			count = monthForNow + 1;
		}
		final String[] months = new String[count];
		for (int i = 0; i < count; ++i) {
			months[i] = "" + (1 + i);
			if (month.equalsIgnoreCase(months[i].toString())) {
				selectIdx = i;
			}
			months[i] = df.format(1L + i);
			if (month.equalsIgnoreCase(months[i].toString())) {
				selectIdx = i;
			}
		}
		final AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
		builder.setTitle((CharSequence)this.getContext().getResources().getString(Res.string.select_month));
		builder.setSingleChoiceItems((CharSequence[])months, selectIdx, new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int idx) {
				dialog.cancel();
				ProfileEditPage.this.showDayDialog(year, months[idx], "");
			}
		}).setNegativeButton(Res.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int item) {
				dialog.cancel();
			}
		}).show().setCanceledOnTouchOutside(false);
	}

	public void showDayDialog(final String year, final String month, final String day) {
		// February has 29 days in years divisible by 400, or by 4 but not 100. So 2000 gets 29 and
		// 1900 gets 28. parseInt turns a month of "02" into 2.
		final int[] days = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
		final DecimalFormat df = new DecimalFormat("00");
		int count = 31;
		// An empty year or month leaves the full 31 entries.
		if (year.length() > 0 && month.length() > 0) {
			final int nYear = Integer.parseInt(year);
			final int nMonth = Integer.parseInt(month);
			boolean isLeapYear;
			if (nYear % 100 == 0) {
				if (nYear % 400 == 0) {
					isLeapYear = true;
				}
				else {
					isLeapYear = false;
				}
			}
			else if (nYear % 4 == 0) {
				isLeapYear = true;
			}
			else {
				isLeapYear = false;
			}
			count = days[nMonth - 1];
			if (isLeapYear && 2 == nMonth) {
				++count;
			}
			// For the current month of the current year, the list stops at today's day of the
			// month.
			if (nYear == DateUtils.getCurrentYear() && nMonth == DateUtils.getCurrentMonth() + 1) {
				count = DateUtils.getCurrentDay();
			}
		}
		final String[] days2 = new String[count];
		int selectIdx = -1;
		for (int i = 0; i < count; ++i) {
			days2[i] = "" + (1 + i);
			if (day.equalsIgnoreCase(days2[i].toString())) {
				selectIdx = i;
			}
			days2[i] = df.format(1L + i);
			if (day.equalsIgnoreCase(days2[i].toString())) {
				selectIdx = i;
			}
		}
		final AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
		builder.setTitle((CharSequence)this.getContext().getResources().getString(Res.string.select_day));
		builder.setSingleChoiceItems((CharSequence[])days2, selectIdx, new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int idx) {
				// Choosing a day commits all three birthday fields together. Cancelling at any
				// step in the chain leaves the old values in place.
				ProfileEditPage.this.birthYear = year;
				ProfileEditPage.this.birthMonth = month;
				ProfileEditPage.this.birthDay = days2[idx];
				ProfileEditPage.this.birthdayView.setText(ProfileEditPage.this.birthYear + "-" + ProfileEditPage.this.birthMonth + "-" + ProfileEditPage.this.birthDay);
				dialog.cancel();
			}
		}).setNegativeButton(Res.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int item) {
				dialog.cancel();
			}
		}).show().setCanceledOnTouchOutside(false);
	}

	/**
	 * The stored province code is turned into a name so that the province list can preselect it.
	 * The city dialog that follows opens with no preselection.
	 */
	private void showRegionDialog(final String name) {
		if (name != null) {
			final String provinceName = CityTable.getInstance(this.getContext()).getNameByCode(name);
			this.showProvinceDialog(provinceName);
		}
	}

	private void showProvinceDialog(final String name) {
		final List<String> provinces = CityTable.getInstance(this.getContext()).getTopLevelNames();
		int selectIdx = -1;
		for (int i = 0; i < provinces.size(); ++i) {
			if (name.equalsIgnoreCase(provinces.get(i))) {
				selectIdx = i;
			}
		}
		final AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
		builder.setSingleChoiceItems((CharSequence[])provinces.toArray(new CharSequence[provinces.size()]), selectIdx, new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int idx) {
				dialog.cancel();
				ProfileEditPage.this.showCityDialog(provinces.get(idx), "");
			}
		}).setNegativeButton(Res.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int item) {
				dialog.cancel();
			}
		}).show().setCanceledOnTouchOutside(false);
	}
	class ProfileClickListener implements View.OnClickListener {
		private ProfileClickListener() {
		}

		public void onClick(final View v) {
			// The identity checks cover this page's views. The id checks run after them in every
			// case and catch the PhotoPickerDialog buttons, which share this listener; each launch
			// is posted 50 ms later instead of running inside the click.
			if (v == ProfileEditPage.this.avatarContainer) {
				ProfileEditPage.this.showAvatarDialog();
			}
			else if (v == ProfileEditPage.this.genderView) {
				ProfileEditPage.this.onGenderClicked(ProfileEditPage.this.gender);
			}
			else if (v == ProfileEditPage.this.birthdayView) {
				ProfileEditPage.this.onBirthdayClick(ProfileEditPage.this.birthYear);
			}
			else if (v == ProfileEditPage.this.regionView) {
				ProfileEditPage.this.showRegionDialog(ProfileEditPage.this.provinceCode);
			}
			final int id = v.getId();
			if (id == Res.id.pick_from_gallery) {
				ProfileEditPage.this.postDelayed(new Runnable() {
					public void run() {
						ProfileEditPage.this.launchGalleryPicker();
					}
				}, 50L);
			}
			else if (id == Res.id.take_photo) {
				ProfileEditPage.this.postDelayed(new Runnable() {
					public void run() {
						ProfileEditPage.this.launchCamera();
					}
				}, 50L);
			}
		}
	}
	class SaveProfileClickListener implements View.OnClickListener {
		private SaveProfileClickListener() {
		}

		public void onClick(final View v) {
			final String sign = ProfileEditPage.this.signInput.getText().toString();
			String name = ProfileEditPage.this.nameInput.getText().toString();
			final Gender gender = ProfileEditPage.this.gender;
			final String edYear = ProfileEditPage.this.birthYear;
			final String edMonth = ProfileEditPage.this.birthMonth;
			final String edDay = ProfileEditPage.this.birthDay;
			final String province = ProfileEditPage.this.provinceCode;
			final String city = ProfileEditPage.this.cityCode;
			// An empty nickname (signInput) blocks the save with a toast. The name field may be
			// empty.
			if (sign.length() == 0) {
				ToastUtil.showMessage(ProfileEditPage.this.getContext(), Res.string.nickname_empty);
			}
			else {
				// A fresh NdUserInfo carries every edited value through the same setters that
				// fillUserInfo's getters pair with.
				final NdUserInfo userInfo = new NdUserInfo();
				userInfo.setNickName(sign);
				userInfo.setEmail(edYear);
				userInfo.setPhone(edMonth);
				userInfo.setRealName(edDay);
				userInfo.setBirthday(gender);
				userInfo.setAvatarId(province);
				userInfo.setRegionCode(city);
				userInfo.setSignature(name);
				final ResultCallback callback = new ResultCallback() {
					@Override
					public void callback(final int errorCode, final Object data) {
						ProfileEditPage.this.updateLoading(false);
						if (errorCode == 0) {
							// On success, bit 0x2 is set in ErrorLogger.changed, and each non-null
							// field is copied into the cached user info. The page is popped only
							// when that cached info exists.
							ErrorLogger.changed |= 0x2;
							ToastUtil.showMessage(ProfileEditPage.this.getContext(), Res.string.profile_save_success);
							final NdUserInfo ndUserInfo = UserInfoManager.getInstance().getUserInfo();
							if (ndUserInfo != null) {
								if(userInfo.getNickName() != null){
									ndUserInfo.setNickName(userInfo.getNickName());
								}
								if(userInfo.getEmail() != null){
									ndUserInfo.setEmail(userInfo.getEmail());
								}
								if(userInfo.getPhone() != null){
									ndUserInfo.setPhone(userInfo.getPhone());
								}
								if(userInfo.getRealName() != null){
									ndUserInfo.setRealName(userInfo.getRealName());
								}
								if(userInfo.getBirthday() != null){
									ndUserInfo.setBirthday(userInfo.getBirthday());
								}
								if(userInfo.getAvatarId() != null){
									ndUserInfo.setAvatarId(userInfo.getAvatarId());
								}
								if(userInfo.getRegionCode() != null){
									ndUserInfo.setRegionCode(userInfo.getRegionCode());
								}
								if(userInfo.getSignature() != null){
									ndUserInfo.setSignature(userInfo.getSignature());
								}
								MessageBus.popPage((DataBundle)null);
							}
						}
						else {
							ToastUtil.showError(this, ProfileEditPage.this.getContext(), errorCode);
						}
					}
				};
				ProfileEditPage.this.updateLoading(false);
				ProfileEditPage.this.replaceRequest(SAVE_INFO, callback, true);
				ProfileEditPage.this.updateLoading(true);
				AccountService.getInstance().updateUserInfo(userInfo, ProfileEditPage.this.getContext(), callback);
			}
		}
	}
	/**
	 * These defaults (Male, year 1980, month 1, day 1, code 110000 for both region parts) stay in
	 * effect until fillUserInfo replaces them, and they are what a save sends if no info ever
	 * loads.
	 */
	public ProfileEditPage(Context context) {
		super(context);
		gender = Gender.Male;
		birthYear = "1980";
		birthMonth = "1";
		birthDay = "1";
		
		provinceCode = "110000";
		cityCode = "110000";
	}
}
