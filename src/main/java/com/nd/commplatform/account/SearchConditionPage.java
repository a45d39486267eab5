/*
 * Collects a stranger-search condition (gender, age range and region) through a chain of
 * single-choice dialogs, then hands it to StrangerListPage. The three field views share one
 * ConditionClickListener, which opens the dialog for the tapped field. Each dialog writes its
 * choice into a private field and its text into the field view. Age takes two steps: the
 * minimum-age list is followed by a maximum-age list that starts at the chosen minimum. Region
 * also takes two steps: choosing a province opens its city list when it has more than one city.
 * onClick(View) packs the fields into a UserProfile and starts the search.
 */
package com.nd.commplatform.account;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.nd.commplatform.entry.Gender;
import com.nd.commplatform.entry.UserProfile;
import com.nd.commplatform.internal.account.Res.LayoutIds;
import com.nd.commplatform.internal.account.Res.StringIds;
import com.nd.commplatform.internal.account.Res.ViewIds;
import com.nd.commplatform.widget.BasePage;
import com.nd.commplatform.widget.CityTable;

import java.util.List;

public class SearchConditionPage extends BasePage 
        implements View.OnClickListener {

    /**
     * A single listener instance routes taps for all three field views by comparing view identity.
     */
    protected ConditionClickListener clickListener3;

    protected TextView genderView;
    protected TextView ageRangeView;
    protected TextView regionView;

    /**
     * Ages are kept as the strings shown in the dialogs, with null meaning any; province and city
     * hold CityTable codes, not display names.
     */
    private String minAge;
    private String maxAge;
    private String province;
    private String city;
    private Gender gender;

    public SearchConditionPage(Context context) {
        super(context);
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        return inflater.inflate(LayoutIds.search_condition_page, null);
    }

    @Override
    protected void prepare() {
        Context ctx = super.getContext();
        cancelable = true;
        reloadable = true;
        label = ctx.getString(StringIds.condition_search);
        dirty = true;
        subtitle = ctx.getString(StringIds.search);
        // Registers this page's onClick(View), which builds and starts the search, as the page's
        // click handler alongside the search subtitle.
        clickListener = this;
        animated = true;
        scrollable  = false;
    }

    @Override
    protected void onViewCreated(View view) {
        clickListener3 = new ConditionClickListener();
        genderView = (TextView)view.findViewById(ViewIds.gender_field);
        genderView.setOnClickListener(clickListener3);
        ageRangeView = (TextView)view.findViewById(ViewIds.age_range_field);
        ageRangeView.setOnClickListener(clickListener3);
        regionView = (TextView)view.findViewById(ViewIds.region_field);
        regionView.setOnClickListener(clickListener3);
    }

    @Override
    protected void onDataLoaded(boolean first, int error) {
    }

    private void updateGender(Gender value) {
        // A null gender gives an empty label, which the gender dialog treats as the any option.
        String label = genderLabel(value);
        showGenderDialog(label);
    }

    private String genderLabel(Gender value) {
        // -1 marks that no string resource matches.
        int labelId = -1;
        if (value == Gender.Male) {
            labelId = StringIds.male;
        } else if (value == Gender.Female) {
            labelId = StringIds.female;
        }
        if (labelId < 0) {
            return "";
        }
        return getContext().getString(labelId);
    }

    public void showAgeRangeDialog(String minAge, String maxAge) {
        // A null or blank maximum preselects the trailing any entry, and a null minimum makes the
        // list start at 12.
        if (maxAge == null || maxAge.trim().equals("")) {
            maxAge = super.getContext().getString(StringIds.any_option);
        }
        if (minAge == null) {
            minAge = String.valueOf(12);
        }
        int imin = Integer.parseInt(minAge);
        int selectedIndex = -1;
        // One entry for each age from imin to 80, plus one any entry. For imin 20, len is 80 - 20
        // + 1 + 1 = 62, holding 20 to 80 at indices 0 to 60 and any at index 61.
        int len = 80 - imin + 1 + 1;
        String[] temp = new String[len];
        for (int i = 0; i < len; i++) {
            if (i == len -1) {
                temp[i] =  super.getContext().getString(StringIds.any_option);
            } else { 
                temp[i] = String.valueOf(imin + i);
            }
            // The match is by text, so any matches the any entry and a number matches its age;
            // with no match, nothing is checked (-1).
            if (maxAge.equalsIgnoreCase(temp[i].toString())) {
                selectedIndex = i;
            }
        }
        final String[] ages = temp;
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
            .setSingleChoiceItems(ages, selectedIndex, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    if (which == ages.length - 1) {
                        // The parameters shadow the fields, so the qualified this is needed to
                        // store into the fields. The last entry stores null, meaning no upper
                        // bound.
                        SearchConditionPage.this.maxAge = null;
                    } else {
                        SearchConditionPage.this.maxAge = ages[which];
                    }
                    // Builds the field text as min-max, min-any, any-max, or any alone when both
                    // are null; minAge 20 with maxAge 35 shows 20-35.
                    StringBuilder desc = new StringBuilder();
                    if (SearchConditionPage.this.minAge != null) {
                        desc.append(SearchConditionPage.this.minAge);
                        desc.append("-");
                        if (SearchConditionPage.this.maxAge != null) {
                            desc.append(SearchConditionPage.this.maxAge); 
                        } else {
                            desc.append(getContext().getString(StringIds.any_option)); 
                        }
                    } else {
                        if (SearchConditionPage.this.maxAge != null) {
                            desc.append(getContext().getString(StringIds.any_option));
                            desc.append("-");
                            desc.append(SearchConditionPage.this.maxAge); 
                        } else {
                            desc.append(getContext().getString(StringIds.any_option));
                        }
                    }
                    ageRangeView.setText(desc.toString());
                }
            }) .setNegativeButton(StringIds.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        // These dialogs cannot be closed by touching outside them; only a choice or Cancel closes
        // them, and Cancel leaves every field unchanged.
        builder.show().setCanceledOnTouchOutside(false);
    }

    public static void openSearchPage() {
        // Shows the condition page by replacing the current page with page id 3005.
        MessageBus.replacePage(3005, null);
    }

    @Override
    public void onClick(View v) {
        // Empty or null ages become -1. The start age goes into the profile's age and the end age
        // into its level; the province and city codes go into the name and avatar URL fields.
        // Gender is passed as is, null meaning any.
        UserProfile condition = new UserProfile(); 
        int startAge = minAge == null || minAge.equals("") ? -1 : Integer.parseInt(minAge);
        int endAge = maxAge == null || maxAge.equals("") ? -1 : Integer.parseInt(maxAge);
        condition.setAge(startAge);
        condition.setLevel(endAge);
        condition.setGender(gender);
        condition.setName(province);
        condition.setAvatarUrl(city);
        StrangerListPage.startSearch(condition);
    }

    private void showProvinceDialog(String provinceCode) {
        // Turns the stored province code back into its display name so the list can preselect it.
        CityTable city = CityTable.getInstance(getContext());
        String provinceName = city.getNameByCode(provinceCode);
        showProvinceList(provinceName);
    }

    private void showProvinceList(String name) {
        CityTable table =  CityTable.getInstance(getContext());
        final List<String> provinces = table.getTopLevelNames();
        int selectedIndex = -1;
        // The any entry is appended only after this loop, so only a real province can be
        // preselected; with no match nothing is checked.
        for (int i = 0; i < provinces.size(); i++) {
            if (name.equalsIgnoreCase(provinces.get(i))) {
                selectedIndex = i;
            }
        }
        provinces.add(super.getContext().getString(StringIds.any_option));
        new AlertDialog.Builder(getContext())
                .setSingleChoiceItems(provinces.toArray(new CharSequence[provinces.size()]), selectedIndex,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                // The last index is the appended any entry, which clears province,
                                // city and the region text.
                                if (which == provinces.size() - 1) {
                                    province = null;
                                    city = null;
                                    regionView.setText("");
                                } else {
                                    CityTable cityTable = CityTable.getInstance(getContext());
                                    // A real province stores its code and resets the city, since
                                    // the old city belonged to another province. It then shows the
                                    // province name and opens the city list with an empty current
                                    // city, so any is preselected.
                                    province = cityTable.getCodeByName(provinces.get(which));
                                    city = null;
                                    regionView.setText(provinces.get(which));
                                    showCityDialog(provinces.get(which), "");
                                }
                            }
                        })
        .setNegativeButton(StringIds.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).show().setCanceledOnTouchOutside(false);
    }

    private void showCityDialog(final String provinceName, String city2) {
        // An empty current city preselects the any entry.
        if (city2 == null || city2.trim().equals("")) {
            city2 = super.getContext().getString(StringIds.any_option);
        }
        List<String> temp = CityTable.getInstance(getContext()).getCities(provinceName);
        // With at most one city there is nothing to choose, so the region shows just the province,
        // no dialog opens and city stays null.
        if (temp.size() <= 1) {
            regionView.setText(provinceName);
            return;
        }
        temp.add(super.getContext().getString(StringIds.any_option));
        int selectedIndex = -1;
        for (int i = 0; i < temp.size(); i++) {
            if (city2.equalsIgnoreCase(temp.get(i))) {
                selectedIndex = i;
            }
        }
        final List<String> cities = temp;
        new AlertDialog.Builder(getContext())
                .setSingleChoiceItems(cities.toArray(new CharSequence[cities.size()]), selectedIndex,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Any keeps only the province; a city stores its code and shows
                                // the province and city names joined with no separator.
                                if (which == cities.size() - 1) {
                                    regionView.setText(provinceName);
                                    city = null;
                                } else {
                                    CityTable cityTable = CityTable.getInstance(getContext());
                                    city = cityTable.getCodeByName(cities.get(which));
                                    regionView.setText(provinceName + cities.get(which));
                                }
                                dialog.cancel();
                            }
                        })
        .setNegativeButton(StringIds.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).show().setCanceledOnTouchOutside(false);
    }

    /**
     * The age field starts here with the current minAge. showMaxAgeDialog shows the list whose
     * choice is stored in minAge, then chains to showAgeRangeDialog for the upper bound.
     */
    private void showMinAgeDialog(String maxAge){ 
        showMaxAgeDialog(maxAge);
    }

    private void showMaxAgeDialog(String max) {
        if (max == null || max.trim().equals("")) {
            max = super.getContext().getString(StringIds.any_option);
        }
        int selectedIndex = -1;
        // 70 entries: indices 0 to 68 hold ages 12 to 80 (12 + 68), and index 69 holds any.
        String[] temp = new String[70];
        for (int i = 0; i < temp.length; i++) {
            if (i == temp.length - 1) {
                temp[i] = super.getContext().getString(StringIds.any_option);
            } else {
                temp[i] = String.valueOf(12 + i);
            }
            if (max.equalsIgnoreCase(temp[i].toString())) {
                selectedIndex = i;
            }
        }
        final String[] ages = temp;
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
            .setSingleChoiceItems(ages, selectedIndex, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    // The choice is stored as minAge, and any stores null.
                    if (which == ages.length - 1) {
                        minAge = null;
                    } else {
                        minAge = ages[which];
                    }
                    StringBuilder desc = new StringBuilder();
                    if (minAge != null) {
                        desc.append(minAge);
                        desc.append("-");
                        if (maxAge != null) {
                            int imax = Integer.parseInt(maxAge);
                            int imin = Integer.parseInt(minAge);
                            // A new minimum above the old maximum drops the maximum: minAge 30
                            // with maxAge 25 clears maxAge and shows 30-any.
                            if (imin > imax) {
                                maxAge = null;
                                desc.append(getContext().getString(StringIds.any_option)); 
                            } else {
                                desc.append(maxAge); 
                            }
                        } else {
                            desc.append(getContext().getString(StringIds.any_option)); 
                        }
                    } else {
                        if (maxAge != null) {
                            desc.append(getContext().getString(StringIds.any_option));
                            desc.append("-");
                            desc.append(maxAge); 
                        } else {
                            desc.append(getContext().getString(StringIds.any_option));
                        }
                    }
                    ageRangeView.setText(desc.toString());
                    // Next, the maximum list opens starting at the new minimum with any
                    // preselected; a null minAge makes it start at 12.
                    showAgeRangeDialog(minAge, "");
                }
            }) .setNegativeButton(StringIds.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        builder.show().setCanceledOnTouchOutside(false);
    }

    private void showGenderDialog(String value) {
        final String[] options = {
                getContext().getString(StringIds.male), 
                getContext().getString(StringIds.female),
                getContext().getString(StringIds.any_option)
        };
        int len = options.length;
        // Preselects the entry whose text equals value; an empty or unmatched value falls back to
        // the last entry, any.
        int checkedItem = -1;
        for (int i = 0; i < len; i++) {
            if (value.equalsIgnoreCase(options[i].toString())) {
                checkedItem = i;
            }
        }
        if (checkedItem < 0) {
            // default value
            checkedItem = len - 1;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext()).setSingleChoiceItems(options,
                checkedItem, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // Index 0 is male and 1 female; index 2, any, leaves gender null and
                        // clears the field text.
                        gender = null;
                        if (which == 0) {
                            gender = Gender.Male;
                        } else if (which == 1) {
                            gender = Gender.Female;
                        }
                        if (which <= 1) {
                            genderView.setText(options[which]);
                        } else {
                            genderView.setText("");
                        }
                    }
                })  .setNegativeButton(StringIds.cancel,
                        new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        builder.show().setCanceledOnTouchOutside(false);
    }

    class ConditionClickListener implements View.OnClickListener {

        private ConditionClickListener() {
        }

        @Override
        public void onClick(View v) {
            // Each branch passes the field's current value so its dialog can preselect it.
            if (v == genderView) {
                updateGender(gender);
            } else if (v == ageRangeView) {
                showMinAgeDialog(minAge);
            }else if (v == regionView) {
                showProvinceDialog(province);
            }
        }
    }
}
