/*
 * Shows one tab of the user's saved items, either news articles or price-library entries depending
 * on hideTime, loaded page by page from the server into the shared items list. The first page
 * comes through loadData, on first display, pull-to-refresh or a CollectRefreshEvent, and through
 * the retry buttons, which call loadCollectList with a null cursor to clear and refill the list.
 * Load-more passes the last item's collect time as the cursor and appends. In edit mode, taps
 * toggle keys in selectedKeys instead of opening details, and the parent CollectFragment receives
 * the count. batchCancel sends the selected keys and removes the matching rows when the server
 * reports success. A key is the item's oid for price entries and its newsKey as text for news; the
 * click handler, toggleAllSelection and batchCancel all use this same rule.
 */
package com.meltalia.news.huagong.fragments.collect;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.a.a.i;
import com.a.a.p;
import com.a.a.t;
import com.a.a.u;
import com.meltalia.news.huagong.InitApp;
import com.meltalia.news.huagong.MainActivity;
import com.meltalia.news.huagong.PriorityRequest;
import com.meltalia.news.huagong.R;
import com.meltalia.news.huagong.activity.BaseNewsActivity;
import com.meltalia.news.huagong.activity.login.LoginActivity;
import com.meltalia.news.huagong.activity.news.DetailActivity;
import com.meltalia.news.huagong.activity.web.ChemExploreActivity;
import com.meltalia.news.huagong.adapter.CollectListAdapter;
import com.meltalia.news.huagong.event.CollectRefreshEvent;
import com.meltalia.news.huagong.event.LogoutEvent;
import com.meltalia.news.huagong.event.NewsLoginEventData;
import com.meltalia.news.huagong.model.NewsItem3;
import com.meltalia.news.huagong.util.Logger;
import com.meltalia.news.huagong.util.NetworkUtils;
import com.meltalia.news.huagong.util.NewsDbHelper;
import com.meltalia.news.huagong.util.SharedPrefsUtils;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CollectListFragment extends Fragment {

  /**
   * Argument names written by newInstance and read back in onCreateView, so both values survive
   * the system recreating the fragment.
   */
  private static final String HIDE_TIME_KEY = "isHideTime";
  private static final String FRAGMENT_TYPE_KEY = "fragmentType";

  private ListView listView = null;

  private CollectListAdapter adapter = null;

  /**
   * Keys of the rows checked for deletion, using the same key rule as everywhere else. It is
   * cleared when edit mode ends and after each batchCancel response.
   */
  private List<String> selectedKeys = new ArrayList<>();

  /**
   * This list object is handed to the adapter and to every updateData call. A first-page load
   * clears it and load-more pages are appended to it.
   */
  private List<NewsItem3> items = new ArrayList<>();

  /**
   * True selects the price-library collection, sent as info type "4"; false selects news, sent as
   * "6". It also picks the key rule and the JSON fields parsed.
   */
  private boolean hideTime = false;

  /**
   * While true, taps select rows, pull-to-refresh is refused, and responses reapply the select-all
   * state.
   */
  private boolean editMode = false;

  /**
   * Receives the selection count and edit-mode exits. When null, the click handler and
   * toggleAllSelection fill it from getParentFragment().
   */
  private CollectFragment parentCallback = null;

  private PtrClassicFrameLayout refreshLayout = null;

  private LoadMoreListViewContainer loadMoreContainer = null;

  /**
   * Tapping opens news details for 0 and a price detail page for 2; any other value does nothing
   * on tap. getTitle also maps it to a tab title.
   */
  private int fragmentType = 0;

  private View rootView = null;

  private LinearLayout allDeleteContainer = null;

  /**
   * State of the select-all control. A single tap recomputes it by comparing the selection size
   * with the item count.
   */
  private boolean allSelected = false;

  /**
   * parentCallback is set on the instance and not stored in the arguments. After the fragment is
   * recreated by the system it is null until a selection change looks it up again.
   */
  public static CollectListFragment newInstance(CollectFragment parent, boolean hideTime, int fragmentType) {
    CollectListFragment fragment = new CollectListFragment();
    Bundle bundle = new Bundle();
    bundle.putBoolean(HIDE_TIME_KEY, hideTime);
    bundle.putInt(FRAGMENT_TYPE_KEY, fragmentType);
    fragment.setArguments(bundle);
    fragment.parentCallback = parent;
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    try {
      b.a.a.c.a().a(this);
    } catch (Exception ignore) {
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    hideTime = getArguments().getBoolean(HIDE_TIME_KEY);
    fragmentType = getArguments().getInt(FRAGMENT_TYPE_KEY);

    rootView = inflater.inflate(R.layout.layout_collect, container, false);
    allDeleteContainer = (LinearLayout) rootView.findViewById(R.id.allDeleteContainer);
    listView = (ListView) rootView.findViewById(android.R.id.list);
    // The adapter starts out of edit mode and keeps the same items list that later updateData
    // calls pass in again.
    adapter = new CollectListAdapter(getActivity(), items, hideTime, false);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //价格库收藏与资讯收藏使用不同的key
        String key = hideTime ? items.get(position).getOid() : (items.get(position).getNewsKey() + "");
        // In edit mode a tap flips the row's membership. For example, with 3 items and 2 selected,
        // tapping the third adds its key, the size becomes 3 == 3, and the select-all icon shows
        // checked.
        if (editMode) {
          if (!selectedKeys.contains(key)) {
            selectedKeys.add(key);
            ((ImageView) view.findViewById(R.id.deleteImageView)).setImageDrawable(getResources().getDrawable(R.drawable.ic_collect_delete_check));
          } else {
            selectedKeys.remove(key);
            ((ImageView) view.findViewById(R.id.deleteImageView)).setImageDrawable(getResources().getDrawable(R.drawable.ic_collect_delete_normal));
          }

          allSelected = (selectedKeys.size() == items.size());
          updateAllDeleteIcon(allSelected);
          adapter.updateData(items, hideTime, true, selectedKeys);
          // The parent is looked up lazily because newInstance's reference is lost when the
          // fragment is recreated.
          if (parentCallback == null) {
            parentCallback = (CollectFragment) getParentFragment();
          }
          parentCallback.updateDeleteCount(selectedKeys.size());
        } else {
          switch (fragmentType) {
            case 0:
              // News opens DetailActivity only for a logged-in user; otherwise the login screen
              // opens instead.
              if (((InitApp) getActivity().getApplication()).isLoggedIn()) {
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("title", items.get(position).getTitle());
                intent.putExtra("pubTime", items.get(position).getPubTime());
                intent.putExtra("newsKey", (items.get(position).getNewsKey() + ""));
                intent.putExtra("type", "6");
                intent.putExtra("baiduFlag", "账户-云收藏详情");
                intent.putExtra("clickSource", "1");
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);
              } else {
                startActivity(new Intent(getActivity(), LoginActivity.class));
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);
              }
              break;
            case 2:
              // Price entries open a web page built from the item's fields, again only when logged
              // in.
              if (((InitApp) getActivity().getApplication()).isLoggedIn()) {
                int classId = items.get(position).getClassId();
                String objName = items.get(position).getClassName();
                String model = items.get(position).getModel();
                String area = items.get(position).getArea();
                String factory = items.get(position).getFactory();
                String oClassId = items.get(position).getOClassId();
                // Each text field is URL-encoded as UTF-8 before going into the query string. If
                // UTF-8 were reported unsupported, the single-argument encode with the platform
                // default is used instead.
                try {
                  objName = URLEncoder.encode(objName, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                  objName = URLEncoder.encode(objName);
                }
                try {
                  model = URLEncoder.encode(model, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                  model = URLEncoder.encode(model);
                }
                try {
                  area = URLEncoder.encode(area, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                  area = URLEncoder.encode(area);
                }
                try {
                  factory = URLEncoder.encode(factory, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                  factory = URLEncoder.encode(factory);
                }
                try {
                  oClassId = URLEncoder.encode(oClassId, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                  oClassId = URLEncoder.encode(oClassId);
                }
                // The placeholders are filled in order: class id, encoded name, model, area and
                // factory, then the stored user id, product type "7", the stored access token,
                // encoded o_class_id, app version, device type "0" and the stored device token.
                // Stored values default to empty. The int class id goes through %s, so 42 becomes
                // "42".
                String url = String.format("https://mapi.newsapp.example/MTD_Common_Static/price_service/price_chem/price_detail.html?piid=%s&price_obj_name=%s" +
                    "&model=%s&area=%s&factory=%s&user_id=%s&product_type=%s&access_token=%s&o_class_id=%s&version=%s&device_type=%s&device_token=%s", classId, objName,
                    model,
                    area, factory, SharedPrefsUtils.getString2(getActivity(), "USER_PRIVATE_DATA", "USER_ID_KEY", ""), "7", SharedPrefsUtils.getString2(getActivity(), "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", ""), oClassId,
                    InitApp.appVersion, "0", SharedPrefsUtils.getString2(getActivity(), "APP_STATIC_PREF", "PREF_DEVICE_TOKEN_KEY", ""));
                Intent iPrice = new Intent(getActivity(), ChemExploreActivity.class);
                iPrice.putExtra("url", url);
                iPrice.putExtra("title", "行情");
                iPrice.putExtra("flag", "pricedetail");
                iPrice.putExtra("from", "collect");
                startActivity(iPrice);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);
              } else {
                startActivity(new Intent(getActivity(), LoginActivity.class));
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);
              }
              break;
          }

        }

      }
    });
    refreshLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.pullRefreshContainer);
    // The refresh header stays visible for at least 1000 ms even when the response arrives sooner.
    refreshLayout.setLoadingMinTime(1000);
    refreshLayout.setPtrHandler(new PtrDefaultHandler() {
      @Override
      public void onRefreshBegin(PtrFrameLayout frame) {
        // checkCanDoRefresh already refuses pulls in edit mode. If a refresh still begins, it is
        // ended at once so the header is not left spinning.
        if (!editMode) {
          loadData(true);
        } else {
          frame.refreshComplete();
        }
      }

      @Override
      public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        if (editMode) {
          return false;
        } else {
          // Outside edit mode, a pull starts a refresh only when the list cannot scroll further
          // up.
          return checkContentCanBePulledDown(frame, listView, header);
        }
      }
    });

    loadMoreContainer = (LoadMoreListViewContainer) rootView.findViewById(R.id.loadMoreListViewContainer);
    ((MainActivity) getActivity()).integralUseDefaultHeader(refreshLayout, loadMoreContainer);

    loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
      @Override
      public void onLoadMore(LoadMoreContainer container) {
        // The cursor is the last loaded item's collect time. For example, a last collecttime of
        // 1500 sends collecttime "1500" to fetch the page after it. With an empty list, load-more
        // does nothing.
        if (items.size() != 0) {
          loadCollectList(items.get(items.size() - 1).getCollectTime() + "", true);
        }
      }
    });
    listView.setAdapter(adapter);
    return rootView;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The first load passes false, so an expired-login response on first display shows no dialog.
    loadData(false);
  }

  /**
   * A null collectTime means first page: the list is emptied immediately and the request omits the
   * cursor. A non-null value appends the next page. needConfirmLogin decides whether the two login
   * codes raise a dialog.
   */
  private void loadCollectList(final String collectTime, final boolean needConfirmLogin) {
    if (collectTime == null) {
      items.clear();
      adapter.updateData(items, hideTime, editMode, selectedKeys);
    }
    if (getActivity() == null || NetworkUtils.isNetworkAvailable(getActivity())) {
      // Hides any earlier network error before requesting.
      rootView.findViewById(R.id.errorContainer).setVisibility(View.GONE);

      // Without a stored user id nothing is requested. The list is shown empty and the refresh
      // header is ended.
      if ("".equals(SharedPrefsUtils.getString2(getActivity(), "USER_PRIVATE_DATA", "USER_ID_KEY", ""))) {
        items.clear();
        adapter.updateData(items, hideTime, editMode, selectedKeys);
        refreshLayout.refreshComplete();
        return;
      }

      PriorityRequest request = new PriorityRequest(1, "https://mapi.newsapp.example/chem/4.3/get_collect_list?",
          new p.b_2<String>() {
            @Override
            public void a(String response) {
              Logger.error("childFragment", response);
              // Every successful response ends the refresh header, whatever its code.
              refreshLayout.refreshComplete();
              //去掉错误提示页
              if (rootView.findViewById(R.id.errorContainerNew) != null && rootView.findViewById(R.id.errorContainerNew).getVisibility() == View.VISIBLE) {
                rootView.findViewById(R.id.errorContainerNew).setVisibility(View.GONE);
              }
              // Holds only this page's rows. Its size decides whether load-more continues, and
              // nothing is added to items unless the whole page parses.
              List<NewsItem3> tempList = new ArrayList<NewsItem3>();
              try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getString("code").equals("0")) {
                  JSONArray jsonArray = jsonObject.getJSONArray("info");
                  if (jsonArray == null || jsonArray.length() == 0) {
                    // The empty-collection page and the edit-mode exit appear only when nothing
                    // was loaded before. An empty later page just ends load-more below.
                    if (items.size() == 0) {
                      rootView.findViewById(R.id.errorContainerNew).setVisibility(View.VISIBLE);
                      ((MainActivity) getActivity()).showErrorLayoutNew(rootView.findViewById(R.id.errorContainerNew), null, R.drawable.ic_error_collect_null, "您尚未收藏内容", null);
                      refreshLayout.refreshComplete();
                      parentCallback.setEditMode(false);
                    }
                  } else {
                    //解析相应的字段
                    for (int i = 0; i < jsonArray.length(); i++) {
                      JSONObject subJsonObj = jsonArray.getJSONObject(i);
                      if (subJsonObj != null) {
                        NewsItem3 newsItem3 = new NewsItem3();
                        if (hideTime) {
                          // Price rows use getString and getInt, so a missing field throws, skips
                          // the rest of the page and lands in the catch.
                          newsItem3.setOid(subJsonObj.getString("oid"));
                          newsItem3.setClassName(subJsonObj.getString("classname"));
                          newsItem3.setModel(subJsonObj.getString("model"));
                          newsItem3.setFactory(subJsonObj.getString("factory"));
                          newsItem3.setArea(subJsonObj.getString("area"));
                          newsItem3.setClassId(subJsonObj.getInt("classid"));
                          newsItem3.setCollectTime(subJsonObj.getLong("collecttime"));
                          //classname\tmodel\tfactory\tarea
                          newsItem3.setTitle(subJsonObj.getString("classname") + "\t" + subJsonObj.getString("model") + "\t" + subJsonObj.getString("factory") + "\t" + subJsonObj.getString("area"));
                          // optString yields an empty string when o_class_id is absent instead of
                          // throwing.
                          newsItem3.setOClassId(subJsonObj.optString("o_class_id"));
                          tempList.add(newsItem3);
                        } else {
                          newsItem3.setNewsKey(subJsonObj.getInt("newskey"));
                          newsItem3.setTitle(subJsonObj.getString("title"));
                          newsItem3.setPubTimestamp(subJsonObj.getLong("pubtime"));
                          newsItem3.setCollectTime(subJsonObj.getLong("collecttime"));
                          // pubtime is in seconds, so it is multiplied by 1000 and formatted in
                          // the device's default time zone. For example, 60 becomes 60000 ms.
                          newsItem3.setPubTime(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(subJsonObj.getLong("pubtime") * 1000));
                          tempList.add(newsItem3);
                        }
                      }
                    }
                    if (tempList.size() != 0) {
                      // Only news rows are passed to NewsDbHelper.saveNews, with 6, before joining
                      // the list.
                      if (!hideTime) {
                        //入库
                        NewsDbHelper dbAdapter = new NewsDbHelper(getActivity());
                        dbAdapter.saveNews(tempList, 6);
                      }
                      items.addAll(tempList);
                    }
                  }
                } else if ("1011".equalsIgnoreCase(jsonObject.getString("code")) || "1012".equalsIgnoreCase(jsonObject.getString("code"))) {
                  // These two codes lead to a re-login prompt only when needConfirmLogin is set. A
                  // LogoutEvent is posted, and a dialog shows the server's msg. Both buttons clear
                  // the user cache, and re-login also opens LoginActivity.
                  if (needConfirmLogin) {
                    b.a.a.c.a().e(new LogoutEvent());
                    InitApp.showConfirmDialog(getActivity(), jsonObject.getString("msg"), "重新登录", "取消", new View.OnClickListener() {
                      @Override
                      public void onClick(View v) {
                        InitApp.dismissCurrentDialog();
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                        ((MainActivity) getActivity()).overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);
                        ((MainActivity) getActivity()).clearUserCache(getActivity());
                      }
                    }, new View.OnClickListener() {
                      @Override
                      public void onClick(View v) {
                        InitApp.dismissCurrentDialog();
                        ((MainActivity) getActivity()).clearUserCache(getActivity());
                      }
                    });
                  }
                }
                // The second argument says more may exist: items must be non-empty and this page
                // must have held at least 10 rows, matching pn "10". A page of 10 keeps load-more
                // on, while a page of 7, or any non-zero code, ends it.
                loadMoreContainer.loadMoreFinish(items.isEmpty(), (!items.isEmpty() && tempList.size() >= 10));
              } catch (Exception e) {
                e.printStackTrace();
              } finally {
                // Runs after parsing succeeds or fails. In edit mode the select-all state is
                // reapplied: with allSelected true the new rows' keys are added, and otherwise the
                // selection is cleared.
                if (editMode) {
                  toggleAllSelection();
                }
                adapter.updateData(items, hideTime, editMode, selectedKeys);
              }
            }
          }, new p.a_2() {
        @Override
        public void a(u error) {
          // Any failure shows the error container and ends the refresh. Only the two checked error
          // classes get a retry layout, each retrying the first page; other errors leave the
          // container as it is.
          rootView.findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
          refreshLayout.refreshComplete();
          if (error instanceof t) {
            ((MainActivity) getActivity()).showErrorLayout(rootView.findViewById(R.id.errorContainer), new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                loadCollectList(null, true);
              }
            }, 2);
          } else if (error instanceof i) {
            ((MainActivity) getActivity()).showErrorLayout(rootView.findViewById(R.id.errorContainer), new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                loadCollectList(null, true);
              }
            }, 0);
          }

        }
      }) {
        @Override
        protected Map<String, String> getParams() {
          //这个区分是收藏类型
          HashMap<String, String> params = ((BaseNewsActivity) getActivity()).getNetworkRequestHashMap();
          // Page size is fixed at 10. collecttime is sent only for later pages.
          params.put("infotype", hideTime ? "4" : "6");
          params.put("pn", "10");
          if (collectTime != null) {
            params.put("collecttime", collectTime);
          }
          // The signature is computed over the finished parameter map and added last, so "sign" is
          // not part of its own input.
          String signStr = ((InitApp) getActivity().getApplication()).signProductParams(params);
          params.put("sign", signStr);
          return params;
        }
      };
      ((InitApp) getActivity().getApplication()).addRequest(request);

    } else {
      // When offline, shows error layout 3 with a retry that reloads the first page with login
      // confirmation.
      rootView.findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
      refreshLayout.refreshComplete();
      ((MainActivity) getActivity()).showErrorLayout(rootView.findViewById(R.id.errorContainer), new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          loadCollectList(null, true);
        }
      }, 3);
    }
  }

  /**
   * Sends the selected keys, comma-joined, with the matching info type. The success listener
   * removes the matching rows when the code is "0" and prompts re-login on the two login codes. In
   * every parsed or failed case it then clears the selection, reports 0 to the parent and redraws
   * in edit layout. The error listener does nothing.
   */
  public void batchCancel() {
    if (NetworkUtils.isNetworkAvailable(getActivity())) {
      rootView.findViewById(R.id.errorContainer).setVisibility(View.GONE);

      PriorityRequest request = new PriorityRequest(1, "https://mapi.newsapp.example/chem/4.3/" +
          "batch_cancel", new p.b_2<String>() {
        @Override
        public void a(String response) {
          try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getString("code").equals("0")) {
              //从列表中移除已取消收藏的条目
              for (int i = 0; i < selectedKeys.size(); i++) {
                for (int j = 0; j < items.size(); j++) {
                  NewsItem3 newsItem3 = items.get(j);
                  if (selectedKeys.get(i).equals(hideTime ? newsItem3.getOid() : (newsItem3.getNewsKey() + ""))) {
                    items.remove(newsItem3);
                  }
                }
              }
            } else if ("1011".equalsIgnoreCase(jsonObject.getString("code")) || "1012".equalsIgnoreCase(jsonObject.getString("code"))) {
              InitApp.showConfirmDialog(getActivity(), jsonObject.getString("msg"), "重新登录", "取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  InitApp.dismissCurrentDialog();
                  // Both dialog buttons also take the parent out of edit mode before clearing the
                  // user cache.
                  parentCallback.setEditMode(false);
                  startActivity(new Intent(getActivity(), LoginActivity.class));
                  ((MainActivity) getActivity()).overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);
                  ((MainActivity) getActivity()).clearUserCache(getActivity());
                }
              }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  InitApp.dismissCurrentDialog();
                  parentCallback.setEditMode(false);
                  ((MainActivity) getActivity()).clearUserCache(getActivity());
                }
              });
            }
          } catch (Exception e) {
            e.printStackTrace();
          } finally {
            selectedKeys.clear();
            parentCallback.updateDeleteCount(selectedKeys.size());
            adapter.updateData(items, hideTime, true, selectedKeys);
            // Once every row has been removed, the select-all state resets and the first page is
            // reloaded, which can show the empty-collection layout.
            if (items.size() == 0) {
              allSelected = false;
              updateAllDeleteIcon(allSelected);
              loadData(false);
            }
          }
        }
      }, new p.a_2() {
        @Override
        public void a(u error) {
        }
      }) {
        @Override
        protected Map<String, String> getParams() {
          // Builds "12,34," from keys "12" and "34", and the substring then drops the trailing
          // comma to give "12,34". This expects at least one selected key.
          StringBuffer stringBuffer = new StringBuffer();
          for (int i = 0; i < selectedKeys.size(); i++) {
            stringBuffer.append(selectedKeys.get(i));
            stringBuffer.append(",");
          }
          HashMap<String, String> cancelParams = ((BaseNewsActivity) getActivity()).getNetworkRequestHashMap();
          cancelParams.put("info_type", hideTime ? "4" : "6");
          cancelParams.put("collect_id", stringBuffer.substring(0, stringBuffer.length() - 1).toString());

          String signStr = ((InitApp) getActivity().getApplication()).signProductParams(cancelParams);
          cancelParams.put("sign", signStr);
          return cancelParams;
        }
      };
      ((InitApp) getActivity().getApplication()).addRequest(request);
    } else {
      rootView.findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
      refreshLayout.refreshComplete();
      ((MainActivity) getActivity()).showErrorLayout(rootView.findViewById(R.id.errorContainer), new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          batchCancel();
        }
      }, 3);
    }
  }

  /**
   * Leaving edit mode clears the selection and hides the select-all bar. Entering it shows the bar
   * and wires its tap. editMode is stored only after these view changes, and then the list is
   * redrawn.
   */
  public void setEditMode(boolean isEditMode) {
    if (!isEditMode) {
      selectedKeys.clear();
      allDeleteContainer.setVisibility(View.GONE);
      allSelected = false;
      updateAllDeleteIcon(allSelected);
    } else {
      allDeleteContainer.setVisibility(View.VISIBLE);
      allDeleteContainer.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Flips the state and applies it. Going from false to true selects every loaded row;
          // going from true to false clears the selection.
          allSelected = !allSelected;
          toggleAllSelection();
        }
      });
    }
    editMode = isEditMode;
    adapter.updateData(items, hideTime, isEditMode, selectedKeys);
  }

  public void loadData(boolean needConfirmLogin) {
    // Resets the load-more footer to allow more before the first page is fetched, so a finished
    // earlier list does not block the new one.
    loadMoreContainer.loadMoreFinish(items.isEmpty(), true);
    loadCollectList(null, needConfirmLogin);
  }

  /**
   * An outside request to refresh reloads from the first page, with login confirmation on.
   */
  public void onEvent(CollectRefreshEvent collectRefreshEvent) {
    loadData(true);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    b.a.a.c.a().d(this);
  }

  /**
   * The parent can use this to decide whether edit mode makes sense for this tab.
   */
  public boolean hasItems() {
    return items.size() != 0;
  }

  public String getTitle() {
    // Type 0 gives the news title, 2 the price-library title, and any other value the short-news
    // title.
    return fragmentType == 0 ? "资讯" : fragmentType == 2 ? "价格库" : "短讯";
  }

  /**
   * Selecting all adds each loaded row's key only if absent, so no key appears twice. Deselecting
   * empties the list. Then the icon, the parent's count and the rows are updated, always drawn in
   * edit layout.
   */
  private void toggleAllSelection() {
    if (allSelected) {
      for (NewsItem3 item : items) {
        String key = hideTime ? item.getOid() : (item.getNewsKey() + "");
        if (!selectedKeys.contains(key)) {
          selectedKeys.add(key);
        }
      }
    } else {
      selectedKeys.clear();
    }
    updateAllDeleteIcon(allSelected);
    if (parentCallback == null) {
      parentCallback = (CollectFragment) this.getParentFragment();
    }
    parentCallback.updateDeleteCount(selectedKeys.size());
    adapter.updateData(items, hideTime, true, selectedKeys);
  }

  private void updateAllDeleteIcon(boolean isSelected) {
    // getResources() needs the fragment to be attached, so nothing is changed while detached.
    if (getActivity() != null) {
      if (isSelected) {
        ((ImageView) rootView.findViewById(R.id.allDeleteImageView)).setImageDrawable(getResources().getDrawable(R.drawable.ic_collect_delete_check));
      } else {
        ((ImageView) rootView.findViewById(R.id.allDeleteImageView)).setImageDrawable(getResources().getDrawable(R.drawable.ic_collect_delete_normal));
      }
    }
  }

  /**
   * Handled only while attached. Both dialog buttons clear the stored user info, and re-login also
   * opens LoginActivity.
   */
  public void onEvent(NewsLoginEventData newsLoginEventData) {
    if (getActivity() != null) {
      InitApp.showConfirmDialog(getActivity(), newsLoginEventData.getMessage(), "重新登录", "取消", new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          InitApp.dismissCurrentDialog();
          clearUserInfo(getActivity());
          startActivity(new Intent(getActivity(), LoginActivity.class));
        }
      }, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          InitApp.dismissCurrentDialog();
          clearUserInfo(getActivity());
        }
      });
    }
  }

  /**
   * Blanks five stored user values. With USER_ID_KEY empty, later list loads skip the request and
   * show an empty list. It then hands a LogoutEvent to the same call loadCollectList uses on the
   * login codes.
   */
  public void clearUserInfo(Context context) {
    SharedPrefsUtils.putString2(context, "USER_PRIVATE_DATA", "PREF_CONTACT_TEL_KEY", "");
    SharedPrefsUtils.putString2(context, "USER_PRIVATE_DATA", "PREF_CONTACT_NAME_KEY", "");
    SharedPrefsUtils.putString2(context, "USER_PRIVATE_DATA", "USER_ID_KEY", "");
    SharedPrefsUtils.putString2(context, "USER_PRIVATE_DATA", "USER_NAME_KEY", "");
    SharedPrefsUtils.putString2(context, "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", "");
    LogoutEvent logoutEvent = new LogoutEvent();
    b.a.a.c.a().e(logoutEvent);
  }


}
