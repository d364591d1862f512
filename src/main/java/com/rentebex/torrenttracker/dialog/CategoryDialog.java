/*
 * Shows a multi-choice dialog of the category names and, on OK, saves the codes of the checked
 * names as a string set in the default shared preferences, under the key from the categories
 * string resource. The checked names live in a list shared by the item listener and the OK
 * listener; Cancel or dismissing the dialog saves nothing.
 */
package com.rentebex.torrenttracker.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.rentebex.torrenttracker.R;
import com.rentebex.torrenttracker.common.CategoryMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Shows dialog to select the categories
 */
public class CategoryDialog {

    public static void showDialog(final Activity activity){
        final List<String > selectedItems = new ArrayList<String>();

        Map<String,String> categories = CategoryMapper.getCategories();
        List<String> categoriesList = new ArrayList<String>();

        // Item order follows the HashMap's iteration order, which is unspecified; the array built
        // below fixes which index stands for which name.
        for(Map.Entry<String,String> entry : categories.entrySet()){
            categoriesList.add(entry.getKey());
        }

        final String[] categoryNames = categoriesList.toArray(new String[0]);

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle(R.string.select_category);
        // A null checked-state array means every item starts unchecked, whatever was saved before.
        builder.setMultiChoiceItems(categoryNames, null, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                // A name is added on check and removed on uncheck only if present, so the list
                // holds each checked name once.
                if(isChecked) {
                    System.out.print("selected "+ categoryNames[which]);
                    selectedItems.add(categoryNames[which]);
                    System.out.print(selectedItems);

                } else if (selectedItems.contains(categoryNames[which])) {
                    System.out.print("Deselected "+ categoryNames[which]);
                    selectedItems.remove(categoryNames[which]);
                    System.out.print(selectedItems);

                }

            }
        });

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // The TreeSet drops duplicates and sorts the codes; checking Games and then Audio
                // stores {"100","400"}, and OK with nothing checked saves an empty set.
                Set<String> selectedCategoryNumbers = new TreeSet<String>();
                for(String str : selectedItems){
                    selectedCategoryNumbers.add(CategoryMapper.getCategories().get(str));
                }
                System.out.print("After close");
                System.out.print(selectedCategoryNumbers);
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
                SharedPreferences.Editor editor = sharedPreferences. edit();
                editor.putStringSet(activity.getString(R.string.categories), selectedCategoryNumbers);
                // commit writes synchronously before the listener returns.
                editor.commit();
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Do nothing
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();

    }
}
