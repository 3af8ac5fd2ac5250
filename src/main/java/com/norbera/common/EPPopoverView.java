/*
 * Builds and drives a popover of filter toggles for one table, keeping each toggle's on state as a
 * "<name>_filter" item in the user profile. The static FillFilters is meant to run before
 * construction: it fills the state list from the profile, narrows the table to stored items for an
 * active like, note or schedule filter, and appends secondary filters read from a URN define as
 * (label, name, extra) triples. At runtime ButtonPress either toggles one of those three filters,
 * clearing the other primary ones and resetting the table's WhereIn, or launches a selector URN
 * for a secondary filter with this object as the launch handler. Define names for the "agenda"
 * table use SESSION in place of the table name.
 */
package com.norbera.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

/**
 * The lists, numPrimaryFilters and context used below are not declared here, so they come from
 * PopoverView; the first numPrimaryFilters entries are treated as primary filters.
 */
public class EPPopoverView extends PopoverView implements NorbeRaLaunchFactoryHandler {

    /**
     * Selects the table for WhereIn changes, the profile section holding filter items, and the
     * define names.
     */
    String tableName;

    public EPPopoverView(Context c, Activity a, ArrayList<String> _nameList, ArrayList<String> _labelList,
                         ArrayList<String> _iconList, ArrayList<Boolean> _stateList,
                         int numPrimaryFilters, int offset, String _tableName, PopoverViewHandler _handler) {
        super(c, a, _nameList, _labelList, _iconList, _stateList, "Filter by", numPrimaryFilters, offset, _handler);

        tableName = _tableName;
    }

    /**
     * Reads the filter URN define into urn[0], which must have at least one slot; for example
     * "agenda" reads "EP_SESSION_FILTER_URN" and "speakers" reads "EP_SPEAKERS_FILTER_URN". A null
     * or empty define leaves urn[0] as "" and returns false.
     */
    public static boolean FILTER_URN(Context c, String tableName, String urn[]) {
        String defineName = "EP_";
        if (tableName.equals("agenda")) {
            defineName += "SESSION";
        }
        else {
            defineName += tableName.toUpperCase();
        }
        defineName += "_FILTER_URN";

        String tmp = ApplicationData.GetDefine(c, defineName);

        if (tmp == null || tmp.equals("")) {
            // No URN define - no filter for this tab
            urn[0] = "";
            return false;
        } else {
            urn[0] = tmp;
            return true;
        }
    }

    /**
     * Reads, for example, "EP_ENABLE_SESSION_FILTERING" for "agenda"; only the exact lowercase
     * string "true" enables filtering, so "TRUE" or a missing define gives false.
     */
    public static boolean FILTERING_ENABLED(Context c, String tableName) {
        String defineName = "EP_ENABLE_";
        if (tableName.equals("agenda")) {
            defineName += "SESSION";
        }
        else {
            defineName += tableName.toUpperCase();
        }
        defineName += "_FILTERING";

        String tmp = ApplicationData.GetDefine(c, defineName);

        boolean result = tmp != null && tmp.equals("true");

        return result;
    }

    // Fill in stateList and append the secondary filters to nameList, labelList, iconList and stateList
    public static void FillFilters(Context c, String tableName, ArrayList<String> nameList,
                                    ArrayList<String> labelList, ArrayList<String> iconList, ArrayList<Boolean> stateList) {
        FillFilters(c, tableName, nameList, labelList, iconList, stateList, true);
    }
    /**
     * stateList should be empty on entry, because one state is appended per existing name and the
     * index i of stateList must line up with nameList. Passing bEnableFilters as false keeps the
     * primary filters but skips the secondary ones.
     */
    public static void FillFilters(Context c, String tableName, ArrayList<String> nameList,
                                    ArrayList<String> labelList, ArrayList<String> iconList, ArrayList<Boolean> stateList, boolean bEnableFilters) {


        // A filter is on when the profile holds "<name>_filter" for this table, e.g. "like" is on
        // when "like_filter" exists.
        for (int i = 0; i < nameList.size(); i ++) {
            String tmp = nameList.get(i);
            tmp += "_filter";

            boolean bState = false;
            if (ApplicationData.GetUserProfile(c).ItemExists(tableName, tmp, "")) {
                bState = true;
            }
            stateList.add(bState);
        }

        // The first active like, note or schedule filter that has stored items sets the WhereIn
        // and ends the loop; an active one with no items clears the WhereIn and the loop goes on.
        // With none active the WhereIn is left as it was.
        NorbeRaTable epTable = ApplicationData.GetTable(c, tableName);
        for (int i = 0; i < nameList.size(); i ++) {
            if (stateList.get(i)) {
                String type = nameList.get(i);

                // Only the 'like', 'note' and 'schedule' filters restrict the table to stored items
                if (type.equals("like") || type.equals("note") || type.equals("schedule")) {

                    ArrayList<String> itemList = new ArrayList<String>();
                    ApplicationData.GetUserProfile(c).GetFieldArrayFromType(tableName, nameList.get(i), itemList);

                    if (itemList.size() != 0) {
                        epTable.SetWhereIn(itemList);
                        break;
                    } else {
                        epTable.ClearWhereIn();
                    }
                }
            }
        }

        // Secondary filters are appended after the entries present on entry, so the indexes of the
        // primary filters do not move.
        if (FILTERING_ENABLED(c, tableName) && bEnableFilters) {
            ArrayList<String> selectors = new ArrayList<String>();

            // Get the URN
            String urn[] = new String[1];
            if (FILTER_URN(c, tableName, urn)) {
                EPUtility.ParseURN(urn[0], "selections", tableName, selectors);

                // Add each section
                if ((selectors.size() % 3) == 0 && selectors.size() > 0) {
                    for (int i = 0; i < selectors.size(); i += 3) {
                        nameList.add(selectors.get(i + 1));
                        iconList.add("menu_filter");
                        labelList.add(selectors.get(i));

                        String tmp = selectors.get(i + 1);
                        tmp += "_filter";
                        boolean bState = false;
                        if (ApplicationData.GetUserProfile(c).ItemExists(tableName, tmp, "")) bState = true;
                        stateList.add(bState);
                    }
                } else {
                    Log.e("EPPopoverView", "Invalid URN, incorrect number of values should be mulitple of 3");
                }
            }
        }
    }

    // Check to see if the primary filter is on
    boolean PrimaryFilterActive() {
        boolean bActive = false;
        // Only indexes below numPrimaryFilters are checked, so an active secondary filter does not
        // count here.
        for (int i = 0; i < nameList.size() && i < numPrimaryFilters; i ++) {
            if (stateList.get(i)) {
                bActive = true;
                break;
            }
        }
        return bActive;
    }

    // Check to see if any filter is active
    boolean FilterActive() {
        for (int i = 0; i < nameList.size(); i ++) if (stateList.get(i)) return true;
        return false;
    }

    // Update the saved state information, in case it changed outside of the UI
    boolean UpdateFilterState() {
        // The return value reads stateList after each SetStateByIndex call, so it is true if any
        // entry is on once the loop finishes.
        boolean filterFound = false;
        for (int i = 0; i < nameList.size(); i ++) {
            String checkName = nameList.get(i);
            checkName += "_filter";
            boolean result = ApplicationData.GetUserProfile(context).ItemExists(tableName, checkName, "");
            SetStateByIndex(context, i, result);
            if (stateList.get(i)) filterFound = true;
        }
        return filterFound;
    }

    // Is the passed in name for a primary filter?
    boolean IsPrimaryFilter(String name) {
        // A name is primary only if a matching entry sits below numPrimaryFilters; a match further
        // down the list does not count.
        for (int i = 0; i < nameList.size(); i ++) {
            if (nameList.get(i).equals(name) && i < numPrimaryFilters) {
                return true;
            }
        }
        return false;
    }

    public void NoMatchingItemsDialog(Activity activity) {
        // Build the alert and show it
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // No listener is given to the button, so pressing it only closes the dialog, and
        // setCancelable(false) stops the back key from closing it.
        builder.setMessage("No matching items for your filter criteria, please select a different set of filters.")
                .setCancelable(false)
                .setTitle("No Matching Items")
                .setPositiveButton(EPLocal.GetString(82), null);

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * type is the profile key (e.g. "note_filter") and name is the button name; the profile is
     * updated first, then the inherited SetState updates the button.
     */
    void SetState(Activity activity, String type, String name, boolean state) {
        if (state) {
            ApplicationData.GetUserProfile().Add(tableName, type, "", "0", "store", "true");
        } else {
            ApplicationData.GetUserProfile().Remove(tableName, type, "");
        }
        SetState(activity, name, state);
    }

    // When a button was pressed, this is called
    boolean ButtonPress(Activity activity, String name, boolean state) {

        // Get the table used during this method
        NorbeRaTable epTable = ApplicationData.GetTable(activity, tableName);

        // A null name changes nothing and returns false.
        if (name != null) {
            // If 'like' , 'note' or 'schedule' filters
            if (name.equals("like") || name.equals("note") || name.equals("schedule")) {

                String type = name;
                type += "_filter";

                // Clear any other primary filters
                for (int i = 0; i < nameList.size() && i < numPrimaryFilters; i ++) {
                    if (!nameList.get(i).equals(name)) {
                        String tmpType = nameList.get(i);
                        tmpType += "_filter";

                        SetState(activity, tmpType, nameList.get(i), false);
                    }
                }

                if (state) {
                    ArrayList<String> itemList = new ArrayList<String>();
                    ApplicationData.GetUserProfile(activity).GetFieldArrayFromType(tableName, name, itemList);

                    // No matching items - reset the WhereIn and display a message
                    if (itemList.size() == 0) {
                        epTable.ClearWhereIn();
                        SetState(activity, name, false);
                        ApplicationData.GetUserProfile(activity).Remove(tableName, type, "");
                        NoMatchingItemsDialog(activity);
                    } else {
                        epTable.SetWhereIn(itemList);
                        ApplicationData.GetUserProfile(activity).Add(tableName, type, "", "0", "store", "true");
                    }
                }
                else {
                    epTable.ClearWhereIn();
                    ApplicationData.GetUserProfile(activity).Remove(tableName, type, "");
                }

                return true;
            }
            // Choose the right filter set
            else {
                // URN Define name
                ArrayList<String> selectors = new ArrayList<String>();
                // This builds the same define name as FILTER_URN but reads it with no check for a
                // null or empty value.
                String defineName = "EP_";
                if (tableName.equals("agenda")) {
                    defineName += "SESSION";
                }
                else {
                    defineName += tableName.toUpperCase();
                }
                defineName += "_FILTER_URN";

                // Get the URN
                String urn = ApplicationData.GetDefine(activity, defineName);
                EPUtility.ParseURN(urn, "selections", tableName, selectors);

                // Unlike FillFilters, an empty selector list is accepted here: the loop runs zero
                // times and false is returned.
                if ((selectors.size() % 3) == 0) {
                    for (int i = 0; i < selectors.size(); i += 3) {
                        if (selectors.get(i + 1).equals(name)) {
                            // Rebuilds a selector URN from the matching triple. For example, table
                            // "agenda" with ("Track", "track", "x") gives
                            // "urn:norbera:all:selector:agenda:Track|track|x".
                            String newURN = "urn:norbera:all:selector:";
                            newURN += tableName;
                            newURN += ":";
                            newURN += selectors.get(i);
                            newURN += "|";
                            newURN += selectors.get(i + 1);
                            newURN += "|";
                            newURN += selectors.get(i + 2);

                            // This object is passed as the NorbeRaLaunchFactoryHandler for the
                            // launch.
                            NorbeRaLaunchFactory.LaunchURN(activity, newURN, this);

                            return true;
                        }
                    }

                    // No matching selection found
                    return false;
                }
                else {
                    // The error is only logged; control falls through to return false.
                    Log.e("EPPopoverView", "Invalid URN, incorrect number of values should be mulitple of 3");
                }
            }
        }

        return false;
    }
}
