/*
 * Holds pay records for a paged list, keyed by page number, with a total record count and the page
 * now shown. getCurrentRecords and setCurrentRecords use the entry for currentPage, so the page
 * must be set before the records are stored. A page not yet stored gives null.
 */
package com.jaldanix.pay.ui;

import com.jaldanix.pay.bean.PayRecord;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PageCache
{
  private int count;
  private Map<Integer, List<PayRecord>> pageRecords = new HashMap<>();
  private int currentPage;

  public int getCount()
  {
    return this.count;
  }

  public void setCount(int count)
  {
    this.count = count;
  }

  public int getCurrentPage()
  {
    return this.currentPage;
  }

  public void setCurrentPage(int currentPage)
  {
    this.currentPage = currentPage;
  }

  public List<PayRecord> getCurrentRecords()
  {
    return this.pageRecords.get(Integer.valueOf(this.currentPage));
  }

  public List<PayRecord> getRecords(int page)
  {
    return this.pageRecords.get(Integer.valueOf(page));
  }

  public void setCurrentRecords(List<PayRecord> records)
  {
    this.pageRecords.put(Integer.valueOf(this.currentPage), records);
  }

  public void putRecords(int page, List<PayRecord> records)
  {
    this.pageRecords.put(Integer.valueOf(page), records);
  }
}
