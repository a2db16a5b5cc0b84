/*
 * Abstract data binding for the folder_pairs layout. It exposes the scroll view, pair list and add
 * button as final fields and holds a fragment variable that a subclass sets through setFragment.
 * Both inflate overloads go through inflateInternal and cast its result to this type; the short
 * overload supplies DataBindingUtil's default component.
 */
package app.compat;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.cylenex.autosync.folderpair.FolderPairsFragment;

public abstract class FolderPairsBinding extends ViewDataBinding {

  public final NestedScrollView scrollView;
  public final RecyclerView pairList;
  public final Button addButton;

  /**
   * Holds no value until a subclass's setFragment assigns it.
   */
  protected FolderPairsFragment fragment;

  protected FolderPairsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      NestedScrollView scrollView, RecyclerView pairList, Button addButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.scrollView = scrollView;
    this.pairList = pairList;
    this.addButton = addButton;
  }

  public abstract void setFragment(FolderPairsFragment fragment);

  public static FolderPairsBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  public static FolderPairsBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    // With attachToRoot true, the inflated views are also added to root.
    return (FolderPairsBinding)inflateInternal(inflater, com.cylenex.autosync.R.layout.folder_pairs, root, attachToRoot, component);
  }
}
