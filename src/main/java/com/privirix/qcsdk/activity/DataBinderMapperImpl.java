/*
 * Data-binding mapper with no layouts of its own: it names only the "_all" binding id, delegates
 * to the base-adapters mapper through collectDependencies, and resolves no tag or view to a
 * binding. Its lookup tables are empty, so getLayoutId yields 0 and both getDataBinder overloads
 * return null.
 */
package com.privirix.qcsdk.activity;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.ViewDataBinding;

import androidx.databinding.DataBindingComponent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final SparseArray<String> brIds = new SparseArray<String>(1);
  static {
    brIds.put(0, "_all");
  }

  @Override
  public List<DataBinderMapper> collectDependencies(){
    List<DataBinderMapper> mappers = new ArrayList<DataBinderMapper>(1);
    mappers.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return mappers;
  }

  @Override
  public String convertBrIdToString(int id) {
    return brIds.get(id);
  }

  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int tagId) {
      // tagRequiredIds holds no entries, so get returns its default 0 and the tag check passes;
      // the method always returns null.
      if(tagRequiredIds.get(tagId)>0&&view.getTag()==null){
          throw new RuntimeException("view must have a tag");
      }
      return null;
  }

  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int tagId) {
      // A null or empty array returns null; otherwise only the first view's tag is looked at.
      if(views==null||views.length==0){
          return null;
      }
      if(tagRequiredIds.get(tagId)>0&&views[0].getTag()==null){
          throw new RuntimeException("view must have a tag");
      }
      return null;
  }

  private static final SparseIntArray tagRequiredIds = new SparseIntArray(0);



  @Override
  public int getLayoutId(String tag) {
    if(tag == null){
      return 0;
    }
    // sKeys is empty, so any non-null tag also maps to 0.
    Integer id = DataBinderMapperImpl.InnerLayoutIdLookup.sKeys.get(tag);
    return id == null ? 0 : id;
  }
  
  /**
   * Holder class: sKeys is created when getLayoutId first touches it.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer> (0);
  }
}
