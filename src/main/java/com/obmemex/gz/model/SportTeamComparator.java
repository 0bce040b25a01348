/*
 * Sorts SportTeamInfo by English team name using case-sensitive String.compareTo, putting null
 * names last and breaking equal names by ascending teamId, so "Arsenal"/id 3 precedes "Arsenal"/id
 * 7.
 */
package com.obmemex.gz.model;

import java.util.Comparator;

public class SportTeamComparator implements Comparator<SportTeamInfo> {

    @Override
    public int compare(SportTeamInfo lhs, SportTeamInfo rhs) {
        String team1Name = lhs.getSportTeamNameEn();
        String team2Name = rhs.getSportTeamNameEn();

        if (team1Name == null) {
            return team2Name == null ? 0 : 1;
        }
        if (team2Name == null) {
            return -1;
        }

        if (team1Name.equals(team2Name)) {
            return lhs.getTeamId()-rhs.getTeamId();
        }

        return team1Name.compareTo(team2Name);
    }
}
