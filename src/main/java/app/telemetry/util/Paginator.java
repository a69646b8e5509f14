package app.telemetry.util;

import java.util.List;

/**
 * Hands out consecutive sublists of a list, where position marks the first item not yet returned.
 */
public class Paginator<T> {
  private List<T> items;
  private int position;

  public Paginator(List<T> items) {
    position = 0;
    this.items = items;
  }

  public List<T> nextPage(int pageSize) {
    int from = position;
    int to = position + pageSize;
    if (to > items.size()) {
      to = items.size();
    }
    
    // Advances by the clipped count: with 7 items and a page size of 5, the pages are 0-5 and then
    // 5-7.
    position += to - from;
    return items.subList(from, to);
  }

  public boolean hasMore() {
    return position < items.size();
  }
}
