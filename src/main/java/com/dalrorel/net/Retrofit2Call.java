/*
 * Sends the app's book-service requests asynchronously and turns each outcome into an event posted
 * on GreenEventBus. Each public method builds a call from Retrofit2Service and enqueues it. Its
 * onResponse or onFailure then posts a NetEventBus (account calls) or a BooksEventBus (catalogue
 * calls) carrying a numeric type, a status flag, and either data or an Issue with a LocalErrorCode
 * message. Successful results are also cached in MySharedPreferences. The login token stored here
 * is read back by postCategoryTree and postBookSearch, so a login should complete before those
 * calls can send one. postChangePwd chains into postLogin2 instead of posting its own success
 * event.
 */
package com.dalrorel.net;

import com.dordalor.gson.BookListJson;
import com.dordalor.gson.BookSearch;
import com.dordalor.gson.BookUpdateQuery;
import com.dordalor.gson.BookUser;
import com.dordalor.gson.CategoryTreeJson;
import com.dalrorel.eventbus.BooksEventBus;
import com.dalrorel.eventbus.GreenEventBus;
import com.dalrorel.eventbus.NetEventBus;
import com.dalrorel.gson.Issue;
import com.dalrorel.model.AppGlobalVar;
import com.dalrorel.model.MySharedPreferences;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Retrofit2Call {
    /**
     * Created lazily on the first getInstance call and returned unchanged afterwards. The class
     * keeps no other fields, so every method works only from its arguments and stored preferences.
     */
    private static Retrofit2Call mInstance;

    public static Retrofit2Call getInstance() {
        if(mInstance == null) {
            mInstance = new Retrofit2Call();
        }
        return mInstance;
    }

    /**
     * Logs in and, when the server returns a non-empty token, stores both the token and the
     * account email, then posts type 4097 with the token as data. An empty body, missing data or
     * empty token instead posts 4097 with status false and the LOGIN message.
     */
    public void postLogin(BookUser.clsLogin iParam){
        Call<BookUser> call = Retrofit2Service.retrofit().create(Retrofit2Service.ApiBookLogin.class).postBookLogin(Retrofit2Service.DEF_ACCEPT, Retrofit2Service.DEF_CONTENT_TYPE_JSON, iParam);

        call.enqueue(new Callback<BookUser>() {
            @Override
            public void onResponse(retrofit2.Call<BookUser> call, Response<BookUser> response) {
                // Retrofit gives a null body for non-success HTTP codes, so these null checks send
                // such replies to the failure branch instead of throwing.
                BookUser body = response.body();
                BookUser.clsData clsData = body != null ? body.getData() : null;
                NetEventBus eventBus = new NetEventBus();
                // A null token would throw here because equals is called on it; only a non-empty
                // token counts as a successful login.
                if(clsData != null && !clsData.getToken().equals("")){
                    MySharedPreferences.getInstance().setStringData(MySharedPreferences.DEF_PREFERENCES_USER_TOKEN, clsData.getToken());
                    MySharedPreferences.getInstance().setStringData(MySharedPreferences.DEF_PREFERENCES_USER_ACCOUNT, iParam.getEmail());

                    // Both outcomes share type 4097, so subscribers read the status flag to tell
                    // success from failure.
                    eventBus.setType(4097);
                    eventBus.setStatus(true);
                    eventBus.setData(clsData.getToken());
                    GreenEventBus.INSTANCE.post(eventBus);
                } else {
                    eventBus.setType(4097);
                    eventBus.setStatus(false);
                    eventBus.setIssue(new Issue(LocalErrorCode.Type.getMsg("LOGIN"),
                            LocalErrorCode.Type.getMsg("LOGIN")));
                    GreenEventBus.INSTANCE.post(eventBus);
                }
            }

            @Override
            public void onFailure(retrofit2.Call<BookUser> call, Throwable t) {
                NetEventBus eventBus = new NetEventBus();
                eventBus.setType(4097);
                eventBus.setStatus(false);
                eventBus.setIssue(new Issue(LocalErrorCode.Type.getMsg("LOGIN"),
                        LocalErrorCode.Type.getMsg("LOGIN")));
                GreenEventBus.INSTANCE.post(eventBus);
            }
        });
    }

    /**
     * Sends the same login request as postLogin but only refreshes the stored token, leaving the
     * stored account untouched. It reports under type 8193 with the PASSWORD message, the same
     * type postChangePwd uses for its own failures. The password flow therefore receives one kind
     * of event whether the change or the re-login fails.
     */
    public void postLogin2(BookUser.clsLogin iParam){
        Call<BookUser> call = Retrofit2Service.retrofit().create(Retrofit2Service.ApiBookLogin.class).postBookLogin(Retrofit2Service.DEF_ACCEPT, Retrofit2Service.DEF_CONTENT_TYPE_JSON, iParam);

        call.enqueue(new Callback<BookUser>() {
            @Override
            public void onResponse(retrofit2.Call<BookUser> call, Response<BookUser> response) {
                BookUser body = response.body();
                BookUser.clsData clsData = body != null ? body.getData() : null;
                NetEventBus eventBus = new NetEventBus();
                if(clsData != null && !clsData.getToken().equals("")){
                    MySharedPreferences.getInstance().setStringData(MySharedPreferences.DEF_PREFERENCES_USER_TOKEN, clsData.getToken());

                    // Unlike postLogin, the success event carries no token as data.
                    eventBus.setType(8193);
                    eventBus.setStatus(true);
                    GreenEventBus.INSTANCE.post(eventBus);
                } else {
                    eventBus.setType(8193);
                    eventBus.setStatus(false);
                    eventBus.setIssue(new Issue(LocalErrorCode.Type.getMsg("PASSWORD"),
                            LocalErrorCode.Type.getMsg("PASSWORD")));
                    GreenEventBus.INSTANCE.post(eventBus);
                }
            }

            @Override
            public void onFailure(retrofit2.Call<BookUser> call, Throwable t) {
                NetEventBus eventBus = new NetEventBus();
                eventBus.setType(8193);
                eventBus.setStatus(false);
                eventBus.setIssue(new Issue(LocalErrorCode.Type.getMsg("PASSWORD"),
                        LocalErrorCode.Type.getMsg("PASSWORD")));
                GreenEventBus.INSTANCE.post(eventBus);
            }
        });
    }

    /**
     * Asks the server to change the password. Only a result string exactly equal to "true" counts
     * as success, and then nothing is posted here; the outcome arrives as the 8193 event from the
     * chained postLogin2.
     */
    public void postChangePwd(BookUser.clsChangePwd iParam){
        Call<BookUser.clsRevChangePwd> call = Retrofit2Service.retrofit().create(Retrofit2Service.ApiBookChangePwd.class).postBookChangePwd(Retrofit2Service.DEF_ACCEPT, Retrofit2Service.DEF_CONTENT_TYPE_JSON, iParam);

        call.enqueue(new Callback<BookUser.clsRevChangePwd>() {
            @Override
            public void onResponse(retrofit2.Call<BookUser.clsRevChangePwd> call, Response<BookUser.clsRevChangePwd> response) {
                BookUser.clsRevChangePwd clsData = response.body();
                try {
                    if (clsData != null && clsData.getResult().equals("true")) {
                        // Log in again with the new password to refresh the token
                        BookUser.clsLogin param = new BookUser.clsLogin();
                        param.setEmail(iParam.getEmail());
                        // The re-login uses the email and password held in the change request, so
                        // that request must carry the password the account will have after the
                        // change.
                        param.setPassword(iParam.getPassword());
                        // Qualified with Retrofit2Call.this to reach the outer instance from
                        // inside the anonymous Callback.
                        Retrofit2Call.this.postLogin2(param);
                    } else {
                        NetEventBus eventBus = new NetEventBus();
                        eventBus.setType(8193);
                        eventBus.setStatus(false);
                        eventBus.setIssue(new Issue(LocalErrorCode.Type.getMsg("PASSWORD"),
                                LocalErrorCode.Type.getMsg("PASSWORD")));
                        GreenEventBus.INSTANCE.post(eventBus);
                    }
                }catch (Exception e){
                    AppGlobalVar.Log("Exception: " + e.toString());
                }
            }

            @Override
            public void onFailure(retrofit2.Call<BookUser.clsRevChangePwd> call, Throwable t) {
                NetEventBus eventBus = new NetEventBus();
                eventBus.setType(8193);
                eventBus.setStatus(false);
                eventBus.setIssue(new Issue(LocalErrorCode.Type.getMsg("PASSWORD"),
                        LocalErrorCode.Type.getMsg("PASSWORD")));
                GreenEventBus.INSTANCE.post(eventBus);
            }
        });
    }

    /**
     * Sends the profile request. When the reply carries a non-empty token, the whole reply is
     * serialized back to JSON, cached under the profile key, and 4098 is posted with status true;
     * otherwise 4098 is posted with status false and the USER message.
     */
    public void postUserProfile(BookUser.clsProfile iParam){
        Call<BookUser> call = Retrofit2Service.retrofit().create(Retrofit2Service.ApiBookUserProfile.class).postBookUserProfile(Retrofit2Service.DEF_ACCEPT, Retrofit2Service.DEF_CONTENT_TYPE_JSON, iParam);

        call.enqueue(new Callback<BookUser>() {
            @Override
            public void onResponse(retrofit2.Call<BookUser> call, Response<BookUser> response) {
                BookUser bookUser = response.body();
                BookUser.clsData clsData = bookUser != null ? bookUser.getData() : null;
                if (clsData != null && !clsData.getToken().equals("")) {
                    Gson gson = new Gson();
                    // The TypeToken supplies the type Gson writes with, so the cached string can
                    // later be parsed back with the same type.
                    Type type = new TypeToken<BookUser>() {
                    }.getType();
                    String output = gson.toJson(bookUser, type);
                    MySharedPreferences.getInstance().setStringData(MySharedPreferences.DEF_PREFERENCES_USER_PROFILE, output);

                    NetEventBus eventBus = new NetEventBus();
                    eventBus.setType(4098);
                    eventBus.setStatus(true);
                    GreenEventBus.INSTANCE.post(eventBus);
                } else {
                    NetEventBus eventBus = new NetEventBus();
                    eventBus.setType(4098);
                    eventBus.setStatus(false);
                    eventBus.setIssue(new Issue(LocalErrorCode.Type.getMsg("USER"),
                            LocalErrorCode.Type.getMsg("USER")));
                    GreenEventBus.INSTANCE.post(eventBus);
                }
            }

            @Override
            public void onFailure(retrofit2.Call<BookUser> call, Throwable t) {
                NetEventBus eventBus = new NetEventBus();
                eventBus.setType(4098);
                eventBus.setStatus(false);
                eventBus.setIssue(new Issue(LocalErrorCode.Type.getMsg("USER"),
                        LocalErrorCode.Type.getMsg("USER")));
                GreenEventBus.INSTANCE.post(eventBus);
            }
        });
    }

    /**
     * Requests the category tree using whatever token the last login stored, caches the tree as
     * JSON, and posts 24577 with a default tag id the caller can load books for.
     */
    public void postCategoryTree(){
        String token = MySharedPreferences.getInstance().getStringData(MySharedPreferences.DEF_PREFERENCES_USER_TOKEN);
        AppGlobalVar.LogStep("Net-postCategoryTree");
        CategoryTreeJson.clsStructure iParam = new CategoryTreeJson.clsStructure();
        iParam.setToken(token);

        Call<CategoryTreeJson> call = Retrofit2Service.retrofit().create(Retrofit2Service.ApiCategoryTree.class).postCategoryTree(Retrofit2Service.DEF_ACCEPT, Retrofit2Service.DEF_CONTENT_TYPE_JSON, iParam);

        call.enqueue(new Callback<CategoryTreeJson>() {
            @Override
            public void onResponse(retrofit2.Call<CategoryTreeJson> call, Response<CategoryTreeJson> response) {
                AppGlobalVar.LogStep("NetResponse-postCategoryTree");
                CategoryTreeJson bookUser = response.body();
                if (bookUser != null) {
                    // Tag id of the first child of the first category that has children
                    int tagId = -1;
                    // Scans categories in order and stops at the first one with children. For
                    // example, data [A with no children, B with children tagged 7 and 8] gives 7,
                    // while two childless categories leave -1.
                    for(CategoryTreeJson.clsChildren clsParent : bookUser.getData()){
                        if(clsParent.getChilds().size() > 0){
                            tagId = clsParent.getChilds().get(0).getTagId();
                            break;
                        }
                    }

                    Gson gson = new Gson();
                    Type type = new TypeToken<CategoryTreeJson>() {
                    }.getType();
                    String output = gson.toJson(bookUser, type);
                    // The whole tree is cached and status true is posted even when tagId stays -1,
                    // so success does not guarantee a usable tag.
                    MySharedPreferences.getInstance().setStringData(MySharedPreferences.DEF_CATEGORY_TREE_LIST, output);

                    BooksEventBus eventBus = new BooksEventBus();
                    eventBus.setType(24577);
                    eventBus.setStatus(true);
                    eventBus.setIntData(tagId);
                    GreenEventBus.INSTANCE.post(eventBus);
                } else {
                    BooksEventBus eventBus = new BooksEventBus();
                    eventBus.setType(24577);
                    eventBus.setStatus(false);
                    eventBus.setIssue(new Issue(LocalErrorCode.Type.getMsg("CATEGORY"),
                            LocalErrorCode.Type.getMsg("CATEGORY")));
                    GreenEventBus.INSTANCE.post(eventBus);
                }
            }

            @Override
            public void onFailure(retrofit2.Call<CategoryTreeJson> call, Throwable t) {
                BooksEventBus eventBus = new BooksEventBus();
                eventBus.setType(24577);
                eventBus.setStatus(false);
                eventBus.setIssue(new Issue(LocalErrorCode.Type.getMsg("CATEGORY"),
                        LocalErrorCode.Type.getMsg("CATEGORY")));
                GreenEventBus.INSTANCE.post(eventBus);
            }
        });
    }

    /**
     * Fetches the books for one tag. Passing iNeedRedraw as false turns this into a silent cache
     * refresh: a received body posts nothing, yet onFailure still posts 24578 false whatever the
     * flag.
     */
    public void postBookList(int iTagId, boolean iNeedRedraw){
        AppGlobalVar.LogStep("Net-postBookList: " + iTagId);
        Call<BookListJson> call = Retrofit2Service.retrofit().create(Retrofit2Service.ApiBookList.class).postBookList(Retrofit2Service.DEF_ACCEPT, Retrofit2Service.DEF_CONTENT_TYPE_JSON, iTagId);

        call.enqueue(new Callback<BookListJson>() {
            @Override
            public void onResponse(retrofit2.Call<BookListJson> call, Response<BookListJson> response) {
                BookListJson clsData = response.body();
                if (clsData != null) {
                    ArrayList<BookListJson.clsBook> array = clsData.getData();
                    // Stamps every book with the requested tag, so entries read back from the
                    // per-tag cache carry it.
                    for(BookListJson.clsBook cls : clsData.getData()){
                        cls.setTagId(iTagId);
                    }
                    AppGlobalVar.LogStep("NetResponse-postBookList: " + iTagId + ", " + array.size());
                    // An empty list skips the cache write, so any list stored earlier for this tag
                    // stays in place.
                    if(array.size() > 0) {
                        Gson gson = new Gson();
                        Type type = new TypeToken<BookListJson>() {
                        }.getType();
                        String output = gson.toJson(clsData, type);
                        // The key is the prefix followed by the tag id; for example, tag 12 is
                        // stored under DEF_BOOK_LIST_BY_ID followed by "12".
                        MySharedPreferences.getInstance().setStringData(MySharedPreferences.DEF_BOOK_LIST_BY_ID + iTagId, output);

                        if(iNeedRedraw) {
                            BooksEventBus eventBus = new BooksEventBus();
                            eventBus.setType(24578);
                            eventBus.setStatus(true);
                            eventBus.setIntData(iTagId);
                            GreenEventBus.INSTANCE.post(eventBus);
                        }
                    }else{
                        if(iNeedRedraw) {
                            BooksEventBus eventBus = new BooksEventBus();
                            eventBus.setType(24578);
                            eventBus.setStatus(false);
                            eventBus.setIssue(new Issue(LocalErrorCode.Type.getMsg("BOOK"),
                                    LocalErrorCode.Type.getMsg("BOOK")));
                            GreenEventBus.INSTANCE.post(eventBus);
                        }
                    }
                } else {
                    if(iNeedRedraw) {
                        BooksEventBus eventBus = new BooksEventBus();
                        eventBus.setType(24578);
                        eventBus.setStatus(false);
                        eventBus.setIssue(new Issue(LocalErrorCode.Type.getMsg("BOOK"),
                                LocalErrorCode.Type.getMsg("BOOK")));
                        GreenEventBus.INSTANCE.post(eventBus);
                    }
                }
            }

            @Override
            public void onFailure(retrofit2.Call<BookListJson> call, Throwable t) {
                BooksEventBus eventBus = new BooksEventBus();
                eventBus.setType(24578);
                eventBus.setStatus(false);
                eventBus.setIssue(new Issue(LocalErrorCode.Type.getMsg("BOOK"),
                        LocalErrorCode.Type.getMsg("BOOK")));
                GreenEventBus.INSTANCE.post(eventBus);
            }
        });
    }

    /**
     * Attaches the stored token only when it is non-empty; otherwise the search goes out with
     * whatever token the caller already set on iSearch.
     */
    public void postBookSearch(BookSearch.clsSearch iSearch){
        String token = MySharedPreferences.getInstance().getStringData(MySharedPreferences.DEF_PREFERENCES_USER_TOKEN);
        if(!token.equals("")){
            iSearch.setToken(token);
        }
        Call<BookSearch> call = Retrofit2Service.retrofit().create(Retrofit2Service.ApiBookSearch.class).postBookSearch(Retrofit2Service.DEF_ACCEPT, Retrofit2Service.DEF_CONTENT_TYPE_JSON, iSearch);

        call.enqueue(new Callback<BookSearch>() {
            @Override
            public void onResponse(retrofit2.Call<BookSearch> call, Response<BookSearch> response) {
                BookSearch clsData = response.body();
                if (clsData != null) {
                    BooksEventBus eventBus = new BooksEventBus();
                    eventBus.setType(32768);
                    eventBus.setStatus(true);
                    // The whole BookSearch reply travels in the 32768 event for subscribers to
                    // unpack.
                    eventBus.setSearch(clsData);
                    GreenEventBus.INSTANCE.post(eventBus);
                } else {
                    BooksEventBus eventBus = new BooksEventBus();
                    eventBus.setType(32768);
                    eventBus.setStatus(false);
                    eventBus.setIssue(new Issue(LocalErrorCode.Type.getMsg("SEARCH"),
                            LocalErrorCode.Type.getMsg("SEARCH")));
                    GreenEventBus.INSTANCE.post(eventBus);
                }
            }

            @Override
            public void onFailure(retrofit2.Call<BookSearch> call, Throwable t) {
                BooksEventBus eventBus = new BooksEventBus();
                eventBus.setType(32768);
                eventBus.setStatus(false);
                eventBus.setIssue(new Issue(LocalErrorCode.Type.getMsg("SEARCH"),
                        LocalErrorCode.Type.getMsg("SEARCH")));
                GreenEventBus.INSTANCE.post(eventBus);
            }
        });
    }

    /**
     * Sends an update query. With isBookDetail true, a non-empty result posts 36865 carrying only
     * the first book; otherwise it posts 36864 carrying the full list.
     */
    public void postUpdateQuery(BookUpdateQuery iParam, boolean isBookDetail){
        Call<BookListJson> call = Retrofit2Service.retrofit().create(Retrofit2Service.ApiUpdateQuery.class).postUpdateQuery(Retrofit2Service.DEF_ACCEPT, Retrofit2Service.DEF_CONTENT_TYPE_JSON, iParam);

        call.enqueue(new Callback<BookListJson>() {
            @Override
            public void onResponse(retrofit2.Call<BookListJson> call, Response<BookListJson> response) {
                BookListJson clsBook = response.body();
                if (clsBook != null) {
                    ArrayList<BookListJson.clsBook> array = clsBook.getData();
                    // An empty list posts no event at all, so a caller waiting on either type
                    // receives nothing.
                    if(array.size() > 0) {
                        if(isBookDetail){
                            BooksEventBus eventBus = new BooksEventBus();
                            eventBus.setType(36865);
                            eventBus.setStatus(true);
                            eventBus.setBook(array.get(0));
                            GreenEventBus.INSTANCE.post(eventBus);
                        }else{
                            BooksEventBus eventBus = new BooksEventBus();
                            eventBus.setType(36864);
                            eventBus.setStatus(true);
                            eventBus.setBooks(clsBook);
                            GreenEventBus.INSTANCE.post(eventBus);
                        }
                    }
                } else {
                    // A null body and a network failure both report under 36864 even when
                    // isBookDetail was true, so a subscriber listening only for 36865 receives no
                    // failure event.
                    BooksEventBus eventBus = new BooksEventBus();
                    eventBus.setType(36864);
                    eventBus.setStatus(false);
                    eventBus.setIssue(new Issue(LocalErrorCode.Type.getMsg("BOOK"),
                            LocalErrorCode.Type.getMsg("BOOK")));
                    GreenEventBus.INSTANCE.post(eventBus);
                }
            }

            @Override
            public void onFailure(retrofit2.Call<BookListJson> call, Throwable t) {
                BooksEventBus eventBus = new BooksEventBus();
                eventBus.setType(36864);
                eventBus.setStatus(false);
                eventBus.setIssue(new Issue(LocalErrorCode.Type.getMsg("BOOK"),
                        LocalErrorCode.Type.getMsg("BOOK")));
                GreenEventBus.INSTANCE.post(eventBus);
            }
        });
    }
}
