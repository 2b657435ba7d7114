/*
 * Maps short error code strings to localized, user-facing messages read from the app's string
 * resources. Each Type constant pairs a code with its message. Callers pass a code to the static
 * getMsg and get back the matching message, or a generic fallback for any code that is not listed.
 */
package com.dalrorel.net;

import com.dalrorel.book.MainApplication;
import com.dalrorel.book.R;

public class LocalErrorCode {
    /**
     * Messages are resolved when the enum is first loaded, so the application context must already
     * exist by then. A later locale change does not update them.
     */
    public enum Type{
        LOGIN("LOGIN", MainApplication.getAppCtx().getResources().getString(R.string.local_error_login)),
        DEF_LOCAL_USER_ERROR("USER", MainApplication.getAppCtx().getResources().getString(R.string.local_error_user)),
        DEF_LOCAL_PASSWORD_ERROR("PASSWORD", MainApplication.getAppCtx().getResources().getString(R.string.local_error_pwd)),
        DEF_LOCAL_CATEGORY_ERROR("CATEGORY", MainApplication.getAppCtx().getResources().getString(R.string.local_error_category)),
        DEF_LOCAL_BOOK_ERROR("BOOK", MainApplication.getAppCtx().getResources().getString(R.string.local_error_book)),
        DEF_LOCAL_SEARCH_ERROR("SEARCH", MainApplication.getAppCtx().getResources().getString(R.string.local_error_search)),
        DEF_LOCAL_DOWNLOAD_ERROR("DOWNLOAD", MainApplication.getAppCtx().getResources().getString(R.string.local_error_download)),
        UNKNOW("UNKNOW", MainApplication.getAppCtx().getResources().getString(R.string.share_issue));

        private String mCode;
        private String mMessage;

        Type(String code, String message){
            mCode = code;
            mMessage = message;
        }

        private String getCode(){
            return mCode;
        }

        private String getMsg(){
            return mMessage;
        }

        /**
         * Compares the code case-sensitively against each listed code in turn. For example,
         * "LOGIN" yields the login message, while "login" or "DOWNLOAD2" fall through to UNKNOW's
         * message. A null code throws NullPointerException.
         */
        public static String getMsg(String code){
            if(code.equals(LOGIN.getCode())){
                return LOGIN.getMsg();
            }else if(code.equals(DEF_LOCAL_USER_ERROR.getCode())){
                return DEF_LOCAL_USER_ERROR.getMsg();
            }else if(code.equals(DEF_LOCAL_PASSWORD_ERROR.getCode())){
                return DEF_LOCAL_PASSWORD_ERROR.getMsg();
            }else if(code.equals(DEF_LOCAL_CATEGORY_ERROR.getCode())){
                return DEF_LOCAL_CATEGORY_ERROR.getMsg();
            }else if(code.equals(DEF_LOCAL_BOOK_ERROR.getCode())){
                return DEF_LOCAL_BOOK_ERROR.getMsg();
            }else if(code.equals(DEF_LOCAL_SEARCH_ERROR.getCode())){
                return DEF_LOCAL_SEARCH_ERROR.getMsg();
            }else if(code.equals(DEF_LOCAL_DOWNLOAD_ERROR.getCode())){
                return DEF_LOCAL_DOWNLOAD_ERROR.getMsg();
            }
            return UNKNOW.getMsg();
        }
    }
}
