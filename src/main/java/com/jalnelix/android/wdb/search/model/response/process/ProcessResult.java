package com.jalnelix.android.wdb.search.model.response.process;

/**
 * Answer of search.process: the sections of the search page before a keyword is typed (topics,
 * "found for you", recommended shops), in the form of the topic list answer.
 */
public class ProcessResult extends TopicListModel {
}
