package com.minerix.boosteragro.controllers.dashboard.searchFilters;

import com.minerix.boosteragro.models.field.Field;

import java.util.ArrayList;
import java.util.Arrays;

public class FieldsFilterByNameRelative extends FieldsFilterByName
{
    @Override
    protected boolean isFiltered(Field field)
    {
        // A field is kept if any one space-separated word matches, so "north farm" keeps both
        // "North Field" and "Farm 2". Extra spaces make no empty word.
        ArrayList<String> filters = new ArrayList<>(Arrays.asList(mValue.toString().toLowerCase().trim().split(" +")));
        for (String filter : filters)
        {
            if (field.getName().toLowerCase().contains(filter))
            {
                return true;
            }
        }
        return false;
    }
}
