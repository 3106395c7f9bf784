/*
 * Maps layout resource ids to the generated data-binding classes for four layouts. getDataBinder
 * turns a resource id into a local constant from 1 to 4 through INTERNAL_LAYOUT_ID_LOOKUP, then
 * checks the view's tag against the expected "layout/<name>_0" string before it builds the
 * matching binding. getLayoutId does the reverse, from tag to resource id, using
 * InnerLayoutIdLookup. convertBrIdToString names binding variable ids, and collectDependencies
 * returns the base-adapters mapper as this mapper's one dependency.
 */
package com.dorbeza;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dorbeza.databinding.CustomizeListItemBindingImpl;
import com.dorbeza.databinding.FragmentNewsSubscriptionBindingImpl;
import com.dorbeza.databinding.FragmentYourNewsTopicBindingImpl;
import com.dorbeza.databinding.InterestListItemBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local ids start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 can only
   * mean "not one of these layouts" in the checks below.
   */
  private static final int LAYOUT_CUSTOMIZELISTITEM = 1;

  private static final int LAYOUT_FRAGMENTNEWSSUBSCRIPTION = 2;

  private static final int LAYOUT_FRAGMENTYOURNEWSTOPIC = 3;

  private static final int LAYOUT_INTERESTLISTITEM = 4;

  /**
   * Keys are R.layout ids and values are the local constants above. The capacity of 4 matches the
   * four entries added in the static block.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(4);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.customize_list_item, LAYOUT_CUSTOMIZELISTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_news_subscription, LAYOUT_FRAGMENTNEWSSUBSCRIPTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_your_news_topic, LAYOUT_FRAGMENTYOURNEWSTOPIC);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.interest_list_item, LAYOUT_INTERESTLISTITEM);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An unknown layout id gives 0, skips the switch and returns null. A known id goes on to the
    // tag check.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A recognized layout whose view has no tag fails hard instead of returning null.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_CUSTOMIZELISTITEM: {
          // The tag must equal this exact string. A view from customize_list_item tagged
          // "layout/customize_list_item_0" yields a CustomizeListItemBindingImpl, and any other
          // tag throws with the received value in the message.
          if ("layout/customize_list_item_0".equals(tag)) {
            return new CustomizeListItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for customize_list_item is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTNEWSSUBSCRIPTION: {
          if ("layout/fragment_news_subscription_0".equals(tag)) {
            return new FragmentNewsSubscriptionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_news_subscription is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTYOURNEWSTOPIC: {
          if ("layout/fragment_your_news_topic_0".equals(tag)) {
            return new FragmentYourNewsTopicBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_your_news_topic is invalid. Received: " + tag);
        }
        case  LAYOUT_INTERESTLISTITEM: {
          if ("layout/interest_list_item_0".equals(tag)) {
            return new InterestListItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for interest_list_item is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup. Only the first view's tag is read.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        }
    }
    // The switch has no cases, so a recognized layout with a tagged first view also ends here and
    // returns null.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // Both a null tag and a tag missing from the map give 0. The null check on tmpVal also keeps
    // the unboxing from throwing.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for any id outside 0 to 9.
    return InnerBrLookup.sKeys.get(localId);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * The ids 0 to 9 follow the alphabetical order of the variable names, with "_all" at 0. The
   * nested class loads only on first use, so the table is built lazily.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(10);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "cnt");
      sKeys.put(2, "i");
      sKeys.put(3, "interest");
      sKeys.put(4, "item");
      sKeys.put(5, "item1");
      sKeys.put(6, "position");
      sKeys.put(7, "position1");
      sKeys.put(8, "viewModel");
      sKeys.put(9, "vm");
    }
  }

  /**
   * Holds the tag strings that getDataBinder checks, mapped back to their layout ids. Both tables
   * must stay in step, or getLayoutId returns an id whose tag getDataBinder then rejects.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(4);

    static {
      sKeys.put("layout/customize_list_item_0", R.layout.customize_list_item);
      sKeys.put("layout/fragment_news_subscription_0", R.layout.fragment_news_subscription);
      sKeys.put("layout/fragment_your_news_topic_0", R.layout.fragment_your_news_topic);
      sKeys.put("layout/interest_list_item_0", R.layout.interest_list_item);
    }
  }
}
