/*
 * Tracks paging state for a fetched list: the current and previous fetch times, the offset, page
 * size and total count, and a flag asking for a forced refresh. setValues records a page response
 * and updates the fetch times only for the first page.
 */
package com.talnofen.gpr.domain;

public class ListMetaData {

	private long fetchTime;
	private long prevFetchTime;
	
	private int offset;
	private int limit;
	private int totalCount;
	
	private boolean forceRefresh;

	public long getFetchTime() {
		return fetchTime;
	}

	public void setFetchTime(long fetchTime) {
		this.fetchTime = fetchTime;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public boolean isForceRefresh() {
		return forceRefresh;
	}

	public void setForceRefresh(boolean forceRefresh) {
		this.forceRefresh = forceRefresh;
	}

	public void setValues(long prevTime, long fetchTime, int offset, int limit, int totalCount) {
		// fetch times are only taken from the first page
		if(offset <= 0) {
			this.prevFetchTime = prevTime;
			this.fetchTime = fetchTime;
		}
		this.offset = offset;
		this.limit = limit;
		this.totalCount = totalCount;
	}

	public long getPrevFetchTime() {
		return prevFetchTime;
	}

	public void setPrevFetchTime(long prevFetchTime) {
		this.prevFetchTime = prevFetchTime;
	}

	
	
}
