/*
 * Holds the in-memory list of profiles and persists it as one JSON string under the "profiles" key
 * of the default shared preferences, loading it as soon as it is constructed. The list order
 * follows the "sort_order" preference: load, save and addProfile re-sort it with one of the nested
 * comparators. save also starts a sync to the wearable through WearSenderIntentService, while
 * deleteProfile and the file import change or read the list without persisting it. Integer
 * positions passed to getProfile and deleteProfile index the current sorted list.
 */
package de.lorleren.android.quickprofiles.data;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import de.lorleren.android.quickprofiles.util.GsonUtil;
import de.lorleren.android.quickprofiles.wearcomm.WearSenderIntentService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.NoSuchElementException;
import java.util.Scanner;

public class ProfilesProvider {

    private ArrayList<Profile> profiles;

    public ProfilesProvider(Context ctx) {
        profiles = new ArrayList<>();
        load(ctx);
    }

    public ArrayList<Profile> getProfiles() {
        // The list itself: reordering or clearing it changes the provider's profiles.
        return profiles;
    }

    public Profile getProfile(int position) {
        // Throws IndexOutOfBoundsException for a position outside the list.
        return profiles.get(position);
    }

    public Profile getProfile(String uid) {
        // A linear scan returns the first profile with an equal uid, or null if none matches.
        for (Profile profile : profiles) {
            if (profile.uid.equals(uid)) {
                return profile;
            }
        }

        return null;
    }

    public Profile getProfile(long deprecated_id) {
        for (Profile profile : profiles) {
            // Profiles without a legacy id are skipped; the comparison unboxes legacy_id to a
            // long.
            if (profile.legacy_id != null && profile.legacy_id == deprecated_id) {
                return profile;
            }
        }

        return null;
    }

    /**
     * Places the new profile after the highest sortPosition; positions 0, 3, 1 give 4, and an
     * empty list or only missing positions give 1. Returns its index after re-sorting.
     */
    public int addProfile(Context context, Profile profile) {
        int max = 0;
        for (Profile p : profiles) {
            if (p.sortPosition != null && p.sortPosition > max) max = p.sortPosition;
        }
        profile.sortPosition = max + 1;
        profiles.add(profile);
        sort(context);

        return profiles.indexOf(profile);
    }

    public void deleteProfile(Context ctx, int position) {
        // Removes the profile and its icon and kept wallpaper files; the list is not saved here,
        // so the caller must call save to persist the removal.
        Profile removed = profiles.remove(position);
        removed.getIconFile(ctx).delete();
        removed.getWallpaperFile(ctx, false).delete();
    }

    public void save(Context ctx) {
        // Sorting before serializing means the stored JSON is already in display order.
        sort(ctx);
        Gson gson = GsonUtil.getGson();
        String json = gson.toJson(profiles);
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("profiles", json).apply();
        // Every save also queues a sync of the profiles to the wearable.
        WearSenderIntentService.startActionSync(ctx);
    }

    public void saveToFile(File file) throws IOException {
        Gson gson = GsonUtil.getGson();
        String json = gson.toJson(profiles);
        // The writer is closed in finally even if write throws; an IOException reaches the caller.
        FileWriter fw = new FileWriter(file);
        try {
            fw.write(json);
        } finally {
            fw.close();
        }
    }

    public void resortAndSaveIfManualSorting(Context ctx) {
        // A non-numeric "sort_order" value makes parseInt throw NumberFormatException; "0" is used
        // when the preference is absent.
        int sort = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(ctx).
                getString("sort_order", "0"));
        if (sort == -1) {
            for (int i = 0; i < profiles.size(); i++) {
                // In manual mode the current list order becomes the stored order, e.g. a list
                // reordered to B, A, C gets positions 0, 1, 2. save then sorts by these positions,
                // which leaves that order unchanged.
                profiles.get(i).sortPosition = i;
            }

            save(ctx);
        }
    }

    public void load(Context ctx) {
        Gson gson = GsonUtil.getGson();
        String json = PreferenceManager.getDefaultSharedPreferences(ctx).getString("profiles", null);

        if (json != null) {
            // Replaces the list only when the key exists; with no stored JSON the list from before
            // is kept and only re-sorted.
            profiles = gson.fromJson(json, new TypeToken<ArrayList<Profile>>() {
            }.getType());
        }
        sort(ctx);
    }

    public boolean loadFromFile(File importFile) {
        String json;

        try {
            Scanner sc = new Scanner(importFile);
            try {
                // Only the first line is read, so the import expects the whole JSON array on one
                // line; an empty file makes nextLine throw NoSuchElementException.
                json = sc.nextLine();
            } finally {
                sc.close();
            }

            if (!TextUtils.isEmpty(json)) {
                Gson gson = GsonUtil.getGson();
                try {
                    ArrayList<Profile> result = gson.fromJson(json, new TypeToken<ArrayList<Profile>>() {
                    }.getType());

                    if (result != null) {
                        // A successful import replaces the list without sorting or saving it; the
                        // caller has to do both.
                        this.profiles = result;
                        return true;
                    }
                } catch (JsonSyntaxException e) {
                    // Malformed JSON is logged to Crashlytics together with its text, and the
                    // method returns false.
                    Crashlytics.log(e.getMessage() + ", json: " + json);
                }
            }
        } catch (FileNotFoundException | NoSuchElementException e) {
            // This is thrown, when the file is empty or not found
        }

        return false;
    }

    public void sort(Context ctx) {
        Comparator<Profile> cmp;

        // Reads the same preference as resortAndSaveIfManualSorting, with the same default and
        // parse rules.
        int sort = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(ctx).
                getString("sort_order", "0"));

        // 1 sorts by title descending, 2 by newest activation, -1 by manual position, and any
        // other value by title ascending.
        switch (sort) {
            // Descending
            case 1:
                cmp = new TitleSorter(true);
                break;
            // Last activation
            case 2:
                cmp = new ActivationSorter();
                break;
            // Manual
            case -1:
                cmp = new ManualSorter();
                break;
            // Ascending
            default:
                cmp = new TitleSorter(false);
                break;
        }
        // Collections.sort is stable, so profiles that compare equal keep their existing relative
        // order.
        Collections.sort(profiles, cmp);
    }

    private static class TitleSorter implements Comparator<Profile> {
        private boolean desc = false;

        public TitleSorter(boolean desc) {
            this.desc = desc;
        }

        public int compare(Profile left, Profile right) {
            if (desc) {
                // Case is ignored, so "alpha" and "Alpha" compare equal and keep their prior
                // order.
                return right.title.compareToIgnoreCase(left.title);
            }
            return left.title.compareToIgnoreCase(right.title);
        }
    }

    private static class ActivationSorter implements Comparator<Profile> {
        public int compare(Profile left, Profile right) {
            // A profile never activated counts as 0, so it sorts after every activated one.
            Long leftActivation = ((left.last_activated != null) ? left.last_activated : 0);
            Long rightActivation = ((right.last_activated != null) ? right.last_activated : 0);

            // Right is compared against left, so the newest activation comes first.
            return rightActivation.compareTo(leftActivation);
        }
    }

    private static class ManualSorter implements Comparator<Profile> {
        public int compare(Profile left, Profile right) {
            // A missing position counts as 0, so such profiles sort before positions 1 and up.
            Integer leftPos = (left.sortPosition != null ? left.sortPosition : 0);
            Integer rightPos = (right.sortPosition != null ? right.sortPosition : 0);

            return leftPos.compareTo(rightPos);
        }
    }
}
