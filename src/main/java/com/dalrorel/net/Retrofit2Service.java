/*
 * Declares one Retrofit interface per server endpoint, plus a lazily built shared Retrofit
 * instance that creates their implementations. Every method is a POST that sends accept and
 * content-type headers. Each sends a Gson-serialized body, except the book list, which puts a tag
 * id in the path instead. Each path is the API prefix joined with one endpoint constant.
 */
package com.dalrorel.net;

import com.dordalor.gson.BookListJson;
import com.dordalor.gson.BookSearch;
import com.dordalor.gson.BookUpdateQuery;
import com.dordalor.gson.BookUser;
import com.dordalor.gson.CategoryTreeJson;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

public class Retrofit2Service {
    public static final String DEF_SERVER_API_PATH = "api/";
    public static final String DEF_SERVER_API_FUNC_LOGIN = "login";
    public static final String DEF_SERVER_API_FUNC_CHANGE_PWD = "changePassword";
    public static final String DEF_SERVER_API_FUNC_USER_PROFILE = "user/profile";
    public static final String DEF_SERVER_API_FUNC_DOWNLOAD = "download";
    public static final String DEF_SERVER_API_FUNC_CATEGORY = "tag/structure";
    public static final String DEF_SERVER_API_FUNC_BOOKS_LIST = "tag/{tag_id}";
    public static final String DEF_SERVER_API_FUNC_BOOKS_SEARCH = "book/search";
    public static final String DEF_SERVER_API_FUNC_BOOKS_UPDATE_QUERY = "book/update";

    public static String DEF_ACCEPT = "application/json";
    public static String DEF_CONTENT_TYPE = "application/x-www-form-urlencoded";
    public static String DEF_CONTENT_TYPE_JSON = "application/json";

    public interface ApiBookLogin {
        /**
         * The annotation holds a full URL, so Retrofit uses it as written instead of resolving it
         * against the base URL set in retrofit(). Moving the server means changing every
         * annotation as well as the base URL.
         */
        @POST("https://ebook.example:8086/" + DEF_SERVER_API_PATH + DEF_SERVER_API_FUNC_LOGIN)
        Call<BookUser> postBookLogin(@Header("accept") String iAccept,
                                     @Header("content-type") String iContentType,
                                     @Body BookUser.clsLogin iBody
        );
    }

    public interface ApiBookChangePwd {
        @POST("https://ebook.example:8086/" + DEF_SERVER_API_PATH + DEF_SERVER_API_FUNC_CHANGE_PWD)
        Call<BookUser.clsRevChangePwd> postBookChangePwd(@Header("accept") String iAccept,
                                                         @Header("content-type") String iContentType,
                                                         @Body BookUser.clsChangePwd iBody
        );
    }

    public interface ApiBookUserProfile {
        @POST("https://ebook.example:8086/" + DEF_SERVER_API_PATH + DEF_SERVER_API_FUNC_USER_PROFILE)
        Call<BookUser> postBookUserProfile(@Header("accept") String iAccept,
                                           @Header("content-type") String iContentType,
                                           @Body BookUser.clsProfile iBody
        );
    }

    public interface ApiCategoryTree {
        @POST("https://ebook.example:8086/" + DEF_SERVER_API_PATH + DEF_SERVER_API_FUNC_CATEGORY)
        Call<CategoryTreeJson> postCategoryTree(@Header("accept") String iAccept,
                                                @Header("content-type") String iContentType,
                                                @Body CategoryTreeJson.clsStructure iBody
        );
    }

    public interface ApiBookList {
        @POST("https://ebook.example:8086/" + DEF_SERVER_API_PATH + DEF_SERVER_API_FUNC_BOOKS_LIST)
        Call<BookListJson> postBookList(@Header("accept") String iAccept,
                                        @Header("content-type") String iContentType,
                                        @Path("tag_id") int iTagId
        );
    }

    public interface ApiBookSearch {
        @POST("https://ebook.example:8086/" + DEF_SERVER_API_PATH + DEF_SERVER_API_FUNC_BOOKS_SEARCH)
        Call<BookSearch> postBookSearch(@Header("accept") String iAccept,
                                        @Header("content-type") String iContentType,
                                        @Body BookSearch.clsSearch iBody
        );
    }

    public interface ApiUpdateQuery {
        @POST("https://ebook.example:8086/" + DEF_SERVER_API_PATH + DEF_SERVER_API_FUNC_BOOKS_UPDATE_QUERY)
        Call<BookListJson> postUpdateQuery(@Header("accept") String iAccept,
                                        @Header("content-type") String iContentType,
                                        @Body BookUpdateQuery iBody
        );
    }

    private static Retrofit mRetrofit;

    public static Retrofit retrofit() {
        if (mRetrofit == null) {
            mRetrofit = new Retrofit.Builder()
                    .baseUrl("https://ebook.example:8086/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return mRetrofit;
    }
}
