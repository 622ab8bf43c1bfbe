package com.torbedor.personal.ui;
// PLACEHOLDER so the tree compiles: issue 7 replaces it with the real fragment
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.personal.presenter.MultiShapePresenter;
import com.torbedor.personal.model.medal.*;
import java.util.List;
public class MultiShapeHolderFragment extends BaseFragment<MultiShapePresenter> {
 public void setIsNoMoreData(boolean b){} public void setTitle(String s){} public void resetView(String s){} public void setMedalTitlebar(){}
 public void showView(BaseData d, boolean c){} public void showLoadMoreErr(boolean b){} public void notifyDataChanged(boolean b,int p){}
 public void scrollBy(int a,int b){} public void dismissMedalDialog(){} public void addViewPager(boolean a, boolean b, List<MedalDetail> l, int[] loc){} public void updateMedalDetailLayout(boolean b, List<MedalDetail> l){}
}
