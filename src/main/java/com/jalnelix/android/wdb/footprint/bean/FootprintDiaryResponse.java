package com.jalnelix.android.wdb.footprint.bean;

import java.io.Serializable;
import java.util.List;

/** One page of read diaries (target type 2). */
public class FootprintDiaryResponse implements Serializable {
    private List<DiaryResultBean> result;

    public List<DiaryResultBean> getResult() {
        return result;
    }

    public void setResult(List<DiaryResultBean> result) {
        this.result = result;
    }

    public static class DiaryResultBean extends BaseFootprintBean {
        private String diaryId;

        public String getDiaryId() {
            return diaryId;
        }

        public void setDiaryId(String diaryId) {
            this.diaryId = diaryId;
        }
    }
}
