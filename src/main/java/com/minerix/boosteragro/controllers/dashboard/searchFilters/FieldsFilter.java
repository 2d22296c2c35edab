/*
 * Keeps the fields that a subclass's isFiltered test accepts, together with the weather entries at
 * the same positions, so the two parallel lists stay aligned after filtering.
 */
package com.minerix.boosteragro.controllers.dashboard.searchFilters;

import android.util.Pair;

import com.minerix.boosteragro.models.field.Field;
import com.minerix.boosteragro.models.weather.CurrentWeather;

import java.util.ArrayList;

public abstract class FieldsFilter
{
    public FieldsFilter()
    {

    }

    public Pair<ArrayList<Field>, ArrayList<CurrentWeather>> applyFilter(ArrayList<Field> allFields,
                                                                         ArrayList<CurrentWeather> allCurrentWeathersData)
    {
        ArrayList<Field> filteredFields = new ArrayList<>();
        ArrayList<CurrentWeather> filteredCurrentWeathers = new ArrayList<>();
        // Both lists are read by index, so allCurrentWeathersData must be at least as long as
        // allFields; for fields [A, B, C] where only B passes, the result is ([B], [weather 1]).
        for (int i = 0; i < allFields.size(); i++)
        {
            if (isFiltered(allFields.get(i)))
            {
                filteredFields.add(allFields.get(i));
                filteredCurrentWeathers.add(allCurrentWeathersData.get(i));
            }
        }
        return new Pair<>(filteredFields, filteredCurrentWeathers);
    }

    protected abstract boolean isFiltered(Field field);
}
