package com.alronor.android.o;

import android.text.TextUtils;

import app.resources.context.AppContext;
import app.resources.base.network.HttpRequest;
import lib.device.common.util.DeviceId;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alronor.android.bean.NotifyExistBean;
import com.alronor.android.bean.TaskReadAwardBean;
import com.alronor.android.bean.UserBean;
import com.alronor.android.bean.UserProfileBean;
import com.alronor.android.bean.WalletCoinBean;
import com.alronor.android.event.MessageDotChangeEvent;
import com.alronor.android.storage.AppPreferences;
import com.alronor.android.storage.ContentCache;
import com.alronor.android.util.DeviceUtils;
import com.alronor.base.model.BaseModel;
import com.alronor.base.model.ContentModel;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class ApiRequests {

    //收藏文章  type:7
    public static void collectArticleType7(final String articleId) {
        HttpRequest<BaseModel> request = new HttpRequest<BaseModel>();
        request.setMethod(Request.Method.POST);
        request.setUrl("https://api.app.example/huotui/app/collect/content/action");
        request.addParam("articleId", articleId);
        request.addParam("type", "7");
        request.setType(new TypeToken<BaseModel>() {
        }.getType());
        request.setListener(new Response.Listener<BaseModel>() {
            @Override
            public void onResponse(BaseModel result) {
                int code = result.getCode();
            }
        });
        request.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        request.send();
    }

    //刷新消息点
    public static void refreshMessageDot() {
        if (!AppPreferences.isLoggedIn()) {
            return;
        }
        HttpRequest<ContentModel<NotifyExistBean>> request = new HttpRequest<ContentModel<NotifyExistBean>>();
        request.setMethod(Request.Method.POST);
        request.setUrl("https://api.app.example/huotui/api/notice/exist/check");
        request.addParam("noticeId", String.valueOf(AppPreferences.getLastMessageNotifyId()));
        request.setType(new TypeToken<ContentModel<NotifyExistBean>>() {
        }.getType());
        request.setListener(new Response.Listener<ContentModel<NotifyExistBean>>() {
            @Override
            public void onResponse(ContentModel<NotifyExistBean> result) {
                if (result == null || result.getCode() != 0) {
                    return;
                }
                NotifyExistBean data = result.getData();
                if (data == null) {
                    return;
                }
                AppPreferences.setMessageNotifyCount(data.existNew ? 1 : 0);
                EventBus.getDefault().post(new MessageDotChangeEvent());
            }
        });
        request.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        request.send();
    }

    //刷新用户信息
    public static void refreshUserProfile() {
        try {
            HttpRequest<ContentModel<UserBean>> request = new HttpRequest<ContentModel<UserBean>>();
            request.setMethod(Request.Method.POST);
            request.setUrl("https://api.app.example/huotui/user/get");
            request.addParam("id", AppPreferences.getUserProfile().user.id);
            request.setType(new TypeToken<ContentModel<UserBean>>() {
            }.getType());
            request.setListener(new Response.Listener<ContentModel<UserBean>>() {
                @Override
                public void onResponse(ContentModel<UserBean> result) {
                    UserProfileBean profile = AppPreferences.getUserProfile();
                    if (result != null
                            && result.getCode() == 0
                            && result.getData() != null) {
                        try {
                            profile.user = result.getData();
                            AppPreferences.saveUserProfile(profile);
                        } catch (Exception ignored) {
                        }
                    }
                    if (profile != null) {
                        EventBus.getDefault().post(profile);
                    }
                }
            });
            request.setErrorListener(new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                }
            });
            request.send();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //获取阅读奖励任务信息
    public static void fetchTaskReadAward() {
        HttpRequest<ContentModel<TaskReadAwardBean>> request = new HttpRequest<ContentModel<TaskReadAwardBean>>();
        request.setMethod(Request.Method.POST);
        request.setUrl("https://api.app.example/huotui/anon/task/read/award");
        request.setType(new TypeToken<ContentModel<TaskReadAwardBean>>() {
        }.getType());
        request.setListener(new Response.Listener<ContentModel<TaskReadAwardBean>>() {
            @Override
            public void onResponse(ContentModel<TaskReadAwardBean> result) {
                if (result == null || result.getCode() != 0) {
                    return;
                }
                TaskReadAwardBean data = result.getData();
                if (data == null) {
                    return;
                }
                ContentCache.setReadAward(data);
            }
        });
        request.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        request.send();

    }


    //获取钱包金币信息
    public static void fetchWalletCoinInfo() {
        try {
            HttpRequest<ContentModel<WalletCoinBean>> request = new HttpRequest<ContentModel<WalletCoinBean>>();
            request.setMethod(Request.Method.POST);
            request.setUrl("https://api.app.example/huotui/wallet/coin/info");
            request.setType(new TypeToken<ContentModel<WalletCoinBean>>() {
            }.getType());
            request.setListener(new Response.Listener<ContentModel<WalletCoinBean>>() {
                @Override
                public void onResponse(ContentModel<WalletCoinBean> result) {
                    if (result == null || result.getCode() != 0) {
                        return;
                    }
                    WalletCoinBean data = result.getData();
                    if (data == null) {
                        return;
                    }
                    EventBus.getDefault().post(data);
                }
            });
            request.setErrorListener(new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {

                }
            });
            request.send();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //收藏文章  type:6
    public static void collectArticleType6(final String articleId) {
        HttpRequest<BaseModel> request = new HttpRequest<BaseModel>();
        request.setMethod(Request.Method.POST);
        request.setUrl("https://api.app.example/huotui/app/collect/content/action");
        request.addParam("articleId", articleId);
        request.addParam("type", "6");
        request.setType(new TypeToken<BaseModel>() {
        }.getType());
        request.setListener(new Response.Listener<BaseModel>() {
            @Override
            public void onResponse(BaseModel result) {
                int code = result.getCode();
            }
        });
        request.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        request.send();
    }

    //喜欢弹幕内容接口
    public static void likeBarrage(final String barrageId) {
        HttpRequest<BaseModel> request = new HttpRequest<BaseModel>();
        request.setMethod(Request.Method.POST);
        request.setUrl("https://api.app.example/huotui/api/barrage/like");
        request.addParam("barrageId", barrageId);
        request.setType(new TypeToken<BaseModel>() {
        }.getType());
        request.setListener(new Response.Listener<BaseModel>() {
            @Override
            public void onResponse(BaseModel result) {
                int code = result.getCode();
            }
        });
        request.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        request.send();
    }

    //对评论的喜欢接口
    public static void likeComment(final String commentId) {
        HttpRequest<BaseModel> request = new HttpRequest<BaseModel>();
        request.setMethod(Request.Method.POST);
        request.setUrl("https://api.app.example/huotui/comment/like");
        request.addParam("commentId", commentId);
        request.setType(new TypeToken<BaseModel>() {
        }.getType());
        request.setListener(new Response.Listener<BaseModel>() {
            @Override
            public void onResponse(BaseModel result) {
                int code = result.getCode();
            }
        });
        request.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        request.send();
    }

    //收藏文章  type:2
    public static void collectArticleType2(final String articleId) {
        HttpRequest<BaseModel> request = new HttpRequest<BaseModel>();
        request.setMethod(Request.Method.POST);
        request.setUrl("https://api.app.example/huotui/app/collect/content/action");
        request.addParam("articleId", articleId);
        request.addParam("type", "2");
        request.setType(new TypeToken<BaseModel>() {
        }.getType());
        request.setListener(new Response.Listener<BaseModel>() {
            @Override
            public void onResponse(BaseModel result) {
                int code = result.getCode();
            }
        });
        request.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        request.send();
    }

    //保存选择的选项
    public static void saveSelectOption(final String optionId) {
        HttpRequest<BaseModel> request = new HttpRequest<BaseModel>();
        request.setMethod(Request.Method.POST);
        request.setUrl("https://api.app.example/huotui/api/select/option/save");
        request.addParam("optionId", optionId);
        request.setType(new TypeToken<BaseModel>() {
        }.getType());
        request.setListener(new Response.Listener<BaseModel>() {
            @Override
            public void onResponse(BaseModel result) {
                int code = result.getCode();
            }
        });
        request.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        request.send();
    }


    //对回复的喜欢接口
    public static void likeReply(final String replyId) {
        HttpRequest<BaseModel> request = new HttpRequest<BaseModel>();
        request.setMethod(Request.Method.POST);
        request.setUrl("https://api.app.example/huotui/reply/like");
        request.addParam("replyId", replyId);
        request.setType(new TypeToken<BaseModel>() {
        }.getType());
        request.setListener(new Response.Listener<BaseModel>() {
            @Override
            public void onResponse(BaseModel result) {
                int code = result.getCode();
            }
        });
        request.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        request.send();
    }

    //对回复的取消喜欢接口
    public static void cancelReplyLike(final String replyId) {
        HttpRequest<BaseModel> request = new HttpRequest<BaseModel>();
        request.setMethod(Request.Method.POST);
        request.setUrl("https://api.app.example/huotui/reply/cancel/like");
        request.addParam("replyId", replyId);
        request.setType(new TypeToken<BaseModel>() {
        }.getType());
        request.setListener(new Response.Listener<BaseModel>() {
            @Override
            public void onResponse(BaseModel result) {
                int code = result.getCode();
            }
        });
        request.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        request.send();
    }

    //收藏文章  type:3
    public static void collectArticleType3(final String articleId) {
        HttpRequest<BaseModel> request = new HttpRequest<BaseModel>();
        request.setMethod(Request.Method.POST);
        request.setUrl("https://api.app.example/huotui/app/collect/content/action");
        request.addParam("articleId", articleId);
        request.addParam("type", "3");
        request.setType(new TypeToken<BaseModel>() {
        }.getType());
        request.setListener(new Response.Listener<BaseModel>() {
            @Override
            public void onResponse(BaseModel result) {
                int code = result.getCode();
            }
        });
        request.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        request.send();
    }

    //上报阅读任务
    public static void reportTaskRead(String articleId, String source, String reqId) {
        if (!AppPreferences.isLoggedIn()) {
            return;
        }
        HttpRequest<BaseModel> request = new HttpRequest<BaseModel>();
        request.setMethod(Request.Method.POST);
        request.addParam("articleId", articleId);
        request.setUrl("https://api.app.example/huotui/api/task/read/report");
        request.setType(new TypeToken<BaseModel>() {
        }.getType());
        request.setListener(new Response.Listener<BaseModel>() {
            @Override
            public void onResponse(BaseModel result) {
            }
        });
        request.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });
        if (!TextUtils.isEmpty(source)) {
            request.addParam("source", source);
        }
        if (!TextUtils.isEmpty(reqId)) {
            request.addParam("reqId", reqId);
        }
        request.send();
    }

    //对评论的取消喜欢接口
    public static void cancelCommentLike(final String commentId) {
        HttpRequest<BaseModel> request = new HttpRequest<BaseModel>();
        request.setMethod(Request.Method.POST);
        request.setUrl("https://api.app.example/huotui/comment/cancel/like");
        request.addParam("commentId", commentId);
        request.setType(new TypeToken<BaseModel>() {
        }.getType());
        request.setListener(new Response.Listener<BaseModel>() {
            @Override
            public void onResponse(BaseModel result) {
                int code = result.getCode();
            }
        });
        request.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        request.send();
    }

    //收藏文章  type:5
    public static void collectArticleType5(final String articleId) {
        HttpRequest<BaseModel> request = new HttpRequest<BaseModel>();
        request.setMethod(Request.Method.POST);
        request.setUrl("https://api.app.example/huotui/app/collect/content/action");
        request.addParam("articleId", articleId);
        request.addParam("type", "5");
        request.setType(new TypeToken<BaseModel>() {
        }.getType());
        request.setListener(new Response.Listener<BaseModel>() {
            @Override
            public void onResponse(BaseModel result) {
                int code = result.getCode();
            }
        });
        request.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        request.send();
    }

    //上报文章阅读信息
    public static void reportArticleRead(String articleId,
                                         long articleCostTime,
                                         long commentCostTime,
                                         String source,
                                         String reqId,
                                         int from,
                                         int viewQuestion) {
        if (!AppPreferences.isLoggedIn()) {
            return;
        }
        HttpRequest<BaseModel> request = new HttpRequest<BaseModel>();
        request.setMethod(Request.Method.POST);
        request.setUrl("https://api.app.example/huotui/app/collect/read");
        request.addParam("articleId", articleId);
        request.addParam("articleCostTime", String.valueOf(articleCostTime));
        request.addParam("commentCostTime", String.valueOf(commentCostTime));
        request.addParam("from", String.valueOf(from));
        request.addParam("viewQuestion", String.valueOf(viewQuestion));
        request.setType(new TypeToken<BaseModel>() {
        }.getType());
        request.setListener(new Response.Listener<BaseModel>() {
            @Override
            public void onResponse(BaseModel result) {
                if (result != null) {
                    int code = result.getCode();
                }
            }
        });
        request.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        if (!TextUtils.isEmpty(source)) {
            request.addParam("source", source);
        }
        if (!TextUtils.isEmpty(reqId)) {
            request.addParam("reqId", reqId);
        }
        request.send();
    }

    //收藏文章
    public static void collectArticle(String articleId, final int type) {
        if (!AppPreferences.isLoggedIn()) {
            return;
        }
        HttpRequest<BaseModel> request = new HttpRequest<BaseModel>();
        request.setMethod(Request.Method.POST);
        request.setUrl("https://api.app.example/huotui/app/collect/content/action");
        request.addParam("articleId", articleId);
        request.addParam("type", String.valueOf(type));
        request.setType(new TypeToken<BaseModel>() {
        }.getType());
        request.setListener(new Response.Listener<BaseModel>() {
            @Override
            public void onResponse(BaseModel result) {
                if (result != null) {
                    int code = result.getCode();
                }
            }
        });
        request.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        request.send();
    }

    //广告效果上报
    public static void saveAdsEffect(final int source, final int isClick, final String title) {
        if (!AppPreferences.isLoggedIn()) {
            return;
        }
        HttpRequest<BaseModel> request = new HttpRequest<BaseModel>();
        request.setMethod(Request.Method.POST);
        request.setUrl("https://api.app.example/huotui/api/ads/effect/save");
        request.addParam("source", String.valueOf(source));
        request.addParam("isClick", String.valueOf(isClick));
        request.addParam("title", TextUtils.isEmpty(title) ? "" : title);
        request.setType(new TypeToken<BaseModel>() {
        }.getType());
        request.setListener(new Response.Listener<BaseModel>() {
            @Override
            public void onResponse(BaseModel result) {
                if (result != null) {
                    int code = result.getCode();
                }
            }
        });
        request.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        request.send();
    }

    //上报用户设备信息
    public static void uploadDeviceInfo() {
        List<String> aiList = DeviceUtils.getInstalledApps(AppContext.getContext());
        HttpRequest<BaseModel> request = new HttpRequest<BaseModel>();
        request.setMethod(Request.Method.POST);
        request.setUrl(AppPreferences.isLoggedIn() ? "https://api.app.example/huotui/app/collect/device/save"
                : "https://api.app.example/huotui/anon/collect/device/save");
        request.addParam("imei", DeviceId.getImei(AppContext.getContext()));
        request.addParam("oai", new Gson().toJson(aiList));
        request.setType(new TypeToken<BaseModel>() {
        }.getType());
        request.setListener(new Response.Listener<BaseModel>() {
            @Override
            public void onResponse(BaseModel result) {
                if (result != null) {
                    int code = result.getCode();
                }
            }
        });
        request.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        request.send();
    }

    //保存用户举报信息
    public static void saveTipOff(final int type, final long subject) {
        if (!AppPreferences.isLoggedIn()) {
            return;
        }
        HttpRequest<BaseModel> request = new HttpRequest<BaseModel>();
        request.setMethod(Request.Method.POST);
        request.setUrl("https://api.app.example/huotui/api/tip/off/content/save");
        request.addParam("type", String.valueOf(type));
        request.addParam("subject", String.valueOf(subject));
        request.setType(new TypeToken<BaseModel>() {
        }.getType());
        request.setListener(new Response.Listener<BaseModel>() {
            @Override
            public void onResponse(BaseModel result) {
                if (result != null) {
                    int code = result.getCode();
                }
            }
        });
        request.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        request.send();
    }
}
