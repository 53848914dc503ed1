package com.pelsavia.base.http.api;

import java.util.List;

import unnamed.ApiRequest;

/** The activity levels of group members: each level's title and the score it starts at. */
public class GroupActiveConfigurationApi implements ApiRequest {
    @Override
    public String getApi() {
        return "/group/activeConfig";
    }

    public static class Result {
        /** Highest minScore first. */
        public List<LevelsDTO> levels;

        public List<LevelsDTO> getLevels() {
            return levels;
        }

        public static class LevelsDTO {
            public String alias;
            public long minScore;

            public String getAlias() {
                return alias;
            }

            public long getMinScore() {
                return minScore;
            }
        }
    }
}
