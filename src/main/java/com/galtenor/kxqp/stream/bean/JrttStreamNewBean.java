/*
 * Holds a status block (ret, msg, req_id, has_more) and a list of DataBean items, where each
 * DataBean nests image, filter-word, cover-image and user objects. Nothing here computes or
 * validates anything: values enter only through the setters and leave through the getters, in any
 * order. Lists declared with an initializer start empty, while single nested objects and some
 * inner url_list fields stay null until a setter fills them. The toString methods print the tree,
 * but they reach into a nested object only where that class overrides toString.
 */
package com.galtenor.kxqp.stream.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Accessor names keep the snake_case field names, so the JavaBeans properties derived from them
 * match the fields exactly; for example, isHas_more exposes the property has_more.
 */
public class JrttStreamNewBean {
    /**
     * Read through isHas_more rather than a get-prefixed method, as JavaBeans allows for a
     * primitive boolean; it reads false until set.
     */
    private boolean has_more;
    private String msg;
    private String req_id;
    /**
     * Primitive, so an unset value reads as 0 and cannot be told apart from an explicit 0.
     */
    private int ret;
    /**
     * Starts as an empty list, so getData returns a non-null list unless setData is later given
     * null.
     */
    private List<DataBean> data = new ArrayList<>();

    /**
     * Returns the live list, not a copy, so adding or removing through it changes this bean's
     * contents.
     */
    public List<DataBean> getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public String getReq_id() {
        return req_id;
    }

    public int getRet() {
        return ret;
    }

    public boolean isHas_more() {
        return has_more;
    }

    /**
     * Stores the given reference as is; passing null makes getData return null, and a later
     * for-each over it throws NullPointerException.
     */
    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public void setHas_more(boolean has_more) {
        this.has_more = has_more;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setReq_id(String req_id) {
        this.req_id = req_id;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    @Override
    public String
    toString() {
        // A null msg or req_id prints as the text null inside the quotes. The data part goes
        // through List.toString, which calls DataBean.toString on each element, so a list of many
        // items yields a long string.
        return "JrttStreamNewBean{" +
                "has_more=" + has_more +
                ", msg='" + msg + '\'' +
                ", req_id='" + req_id + '\'' +
                ", ret=" + ret +
                ", data=" + data +
                '}';
    }

    /**
     * One item of data. ad_id, group_id and item_id are long while every other numeric field is
     * int, so only those three can hold values beyond the 32-bit range.
     */
    public static class DataBean {
        /**
         * Named abstractX because abstract is a reserved word in Java and cannot name a field. Two
         * accessor pairs, getAbstract/setAbstract and getAbstractX/setAbstractX, read and write
         * this one field, so the bean exposes both property names abstract and abstractX.
         */
        private String abstractX;
        private long ad_id;
        private int article_type;
        private String article_url;
        private int ban_comment;
        /**
         * Stored as int like publish_time, so it holds at most Integer.MAX_VALUE.
         */
        private int behot_time;
        private int bury_count;
        private int cell_type;
        private int comment_count;
        private int digg_count;
        private int cover_mode;
        private int gallary_image_count;
        private long group_id;
        private int group_source;
        private boolean has_gallery;
        private boolean has_video;
        private long item_id;
        private String label;
        private int place;
        private String download_url;
        private int publish_time;
        private String share_url;
        private String source;
        private String tag;
        private int tip;
        private String title;
        private String url;
        private int video_watch_count;
        private String keywords;
        private int video_duration;
        private String video_id;
        private String log_extra;

        /**
         * No initializer, so it stays null until setMiddle_image runs; callers must check for null
         * before reading its url or url_list.
         */
        private MiddleImageBean middle_image;
        private List<CoverImageListBean> cover_image_list = new ArrayList<>();
        private List<FilterWordsBean> filter_words = new ArrayList<>();
        private List<ImageListBean> image_list = new ArrayList<>();
        /**
         * Because of the wildcard element type, elements can be read only as Object, and nothing
         * but null can be added through this reference.
         */
        private List<?> large_image_list = new ArrayList<>();
        /**
         * click_url and show_url start empty and hold plain strings, so iterating them does not
         * throw until a setter stores null.
         */
        private List<String> click_url = new ArrayList<>();
        private List<String> show_url = new ArrayList<>();
        /**
         * Null until setUser_info is called, the same as middle_image.
         */
        private UserInfoBean user_info;

        public String getAbstract() {
            return abstractX;
        }

        public String getAbstractX() {
            return abstractX;
        }

        /**
         * Returns 0 when ad_id was never set, since a long field defaults to zero.
         */
        public long getAd_id() {
            return ad_id;
        }

        public int getArticle_type() {
            return article_type;
        }

        public String getArticle_url() {
            return article_url;
        }

        public int getBan_comment() {
            return ban_comment;
        }

        public int getBehot_time() {
            return behot_time;
        }

        public int getBury_count() {
            return bury_count;
        }

        public int getCell_type() {
            return cell_type;
        }

        /**
         * Returns the live list, so changes made through it affect this item.
         */
        public List<String> getClick_url() {
            return click_url;
        }

        public int getComment_count() {
            return comment_count;
        }

        /**
         * Returns the live list; its elements print through CoverImageListBean.toString.
         */
        public List<CoverImageListBean> getCover_image_list() {
            return cover_image_list;
        }

        public int getCover_mode() {
            return cover_mode;
        }

        public int getDigg_count() {
            return digg_count;
        }

        public String getDownload_url() {
            return download_url;
        }

        public List<FilterWordsBean> getFilter_words() {
            return filter_words;
        }

        public int getGallary_image_count() {
            return gallary_image_count;
        }

        public long getGroup_id() {
            return group_id;
        }

        public int getGroup_source() {
            return group_source;
        }

        public List<ImageListBean> getImage_list() {
            return image_list;
        }

        public long getItem_id() {
            return item_id;
        }

        public String getKeywords() {
            return keywords;
        }

        public String getLabel() {
            return label;
        }

        /**
         * Callers must cast each element themselves, because the List<?> type fixes no element
         * type.
         */
        public List<?> getLarge_image_list() {
            return large_image_list;
        }

        public String getLog_extra() {
            return log_extra;
        }

        /**
         * May return null; see middle_image.
         */
        public MiddleImageBean getMiddle_image() {
            return middle_image;
        }

        public int getPlace() {
            return place;
        }

        public int getPublish_time() {
            return publish_time;
        }

        public String getShare_url() {
            return share_url;
        }

        public List<String> getShow_url() {
            return show_url;
        }

        public String getSource() {
            return source;
        }

        public String getTag() {
            return tag;
        }

        public int getTip() {
            return tip;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }

        public UserInfoBean getUser_info() {
            return user_info;
        }

        public int getVideo_duration() {
            return video_duration;
        }

        public String getVideo_id() {
            return video_id;
        }

        public int getVideo_watch_count() {
            return video_watch_count;
        }

        public boolean isHas_gallery() {
            return has_gallery;
        }

        public boolean isHas_video() {
            return has_video;
        }

        /**
         * Writes the same field as setAbstractX, so whichever of the two setters runs last decides
         * the value both getters return.
         */
        public void setAbstract(String abstractX) {
            this.abstractX = abstractX;
        }

        public void setAbstractX(String abstractX) {
            this.abstractX = abstractX;
        }

        public void setAd_id(long ad_id) {
            this.ad_id = ad_id;
        }

        public void setArticle_type(int article_type) {
            this.article_type = article_type;
        }

        public void setArticle_url(String article_url) {
            this.article_url = article_url;
        }

        public void setBan_comment(int ban_comment) {
            this.ban_comment = ban_comment;
        }

        public void setBehot_time(int behot_time) {
            this.behot_time = behot_time;
        }

        public void setBury_count(int bury_count) {
            this.bury_count = bury_count;
        }

        public void setCell_type(int cell_type) {
            this.cell_type = cell_type;
        }

        public void setClick_url(List<String> click_url) {
            this.click_url = click_url;
        }

        public void setComment_count(int comment_count) {
            this.comment_count = comment_count;
        }

        public void setCover_image_list(List<CoverImageListBean> cover_image_list) {
            this.cover_image_list = cover_image_list;
        }

        public void setCover_mode(int cover_mode) {
            this.cover_mode = cover_mode;
        }

        public void setDigg_count(int digg_count) {
            this.digg_count = digg_count;
        }

        public void setDownload_url(String download_url) {
            this.download_url = download_url;
        }

        public void setFilter_words(List<FilterWordsBean> filter_words) {
            this.filter_words = filter_words;
        }

        public void setGallary_image_count(int gallary_image_count) {
            this.gallary_image_count = gallary_image_count;
        }

        public void setGroup_id(long group_id) {
            this.group_id = group_id;
        }

        public void setGroup_source(int group_source) {
            this.group_source = group_source;
        }

        public void setHas_gallery(boolean has_gallery) {
            this.has_gallery = has_gallery;
        }

        public void setHas_video(boolean has_video) {
            this.has_video = has_video;
        }

        /**
         * Stores the reference as given; passing null turns the initial empty list into null for
         * getImage_list.
         */
        public void setImage_list(List<ImageListBean> image_list) {
            this.image_list = image_list;
        }

        public void setItem_id(long item_id) {
            this.item_id = item_id;
        }

        public void setKeywords(String keywords) {
            this.keywords = keywords;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        /**
         * Accepts a list of any element type, for example a List<String> or a List<ImageListBean>,
         * because the parameter is List<?>.
         */
        public void setLarge_image_list(List<?> large_image_list) {
            this.large_image_list = large_image_list;
        }

        public void setLog_extra(String log_extra) {
            this.log_extra = log_extra;
        }

        public void setMiddle_image(MiddleImageBean middle_image) {
            this.middle_image = middle_image;
        }

        public void setPlace(int place) {
            this.place = place;
        }

        public void setPublish_time(int publish_time) {
            this.publish_time = publish_time;
        }

        public void setShare_url(String share_url) {
            this.share_url = share_url;
        }

        public void setShow_url(List<String> show_url) {
            this.show_url = show_url;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public void setTip(int tip) {
            this.tip = tip;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        /**
         * Stores the reference directly; passing null resets user_info to its unset state.
         */
        public void setUser_info(UserInfoBean user_info) {
            this.user_info = user_info;
        }

        public void setVideo_duration(int video_duration) {
            this.video_duration = video_duration;
        }

        public void setVideo_id(String video_id) {
            this.video_id = video_id;
        }

        public void setVideo_watch_count(int video_watch_count) {
            this.video_watch_count = video_watch_count;
        }

        @Override
        public String toString() {
            // middle_image and user_info are printed through their own toString, and neither
            // MiddleImageBean nor UserInfoBean overrides it, so each appears as Object's
            // class-name-and-hash form, or null when unset. Elements of image_list and
            // filter_words print in that same default form, while cover_image_list elements use
            // CoverImageListBean's override. The keys here follow a different order from the field
            // declarations; middle_image comes after download_url.
            return "DataBean{" +
                    "abstractX='" + abstractX + '\'' +
                    ", ad_id=" + ad_id +
                    ", article_type=" + article_type +
                    ", article_url='" + article_url + '\'' +
                    ", ban_comment=" + ban_comment +
                    ", behot_time=" + behot_time +
                    ", bury_count=" + bury_count +
                    ", cell_type=" + cell_type +
                    ", comment_count=" + comment_count +
                    ", cover_mode=" + cover_mode +
                    ", digg_count=" + digg_count +
                    ", gallary_image_count=" + gallary_image_count +
                    ", group_id=" + group_id +
                    ", group_source=" + group_source +
                    ", has_gallery=" + has_gallery +
                    ", has_video=" + has_video +
                    ", item_id=" + item_id +
                    ", label='" + label + '\'' +
                    ", place=" + place +
                    ", download_url='" + download_url + '\'' +
                    ", middle_image=" + middle_image +
                    ", publish_time=" + publish_time +
                    ", share_url='" + share_url + '\'' +
                    ", source='" + source + '\'' +
                    ", tag='" + tag + '\'' +
                    ", tip=" + tip +
                    ", title='" + title + '\'' +
                    ", url='" + url + '\'' +
                    ", user_info=" + user_info +
                    ", video_watch_count=" + video_watch_count +
                    ", keywords='" + keywords + '\'' +
                    ", video_duration=" + video_duration +
                    ", video_id='" + video_id + '\'' +
                    ", log_extra='" + log_extra + '\'' +
                    ", cover_image_list=" + cover_image_list +
                    ", filter_words=" + filter_words +
                    ", image_list=" + image_list +
                    ", large_image_list=" + large_image_list +
                    ", click_url=" + click_url +
                    ", show_url=" + show_url +
                    '}';
        }

        /**
         * One entry of image_list: a width and height as ints, plus a uri, a url and a list of
         * UrlListBeanXX url holders.
         */
        public static class ImageListBean {
            private int height;
            private String uri;
            private String url;
            /**
             * Not initialized, unlike CoverImageListBean.url_list, so getUrl_list returns null
             * until setUrl_list is called.
             */
            private List<UrlListBeanXX> url_list;
            private int width;

            public int getHeight() {
                return height;
            }

            public String getUri() {
                return uri;
            }

            public String getUrl() {
                return url;
            }

            public List<UrlListBeanXX> getUrl_list() {
                return url_list;
            }

            public int getWidth() {
                return width;
            }

            public void setHeight(int height) {
                this.height = height;
            }

            public void setUri(String uri) {
                this.uri = uri;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public void setUrl_list(List<UrlListBeanXX> url_list) {
                this.url_list = url_list;
            }

            public void setWidth(int width) {
                this.width = width;
            }

            /**
             * Holds only url, yet it is a separate type from UrlListBeanX and
             * MiddleImageBean.UrlListBean, so a list of one of these types cannot be assigned to a
             * field typed with another.
             */
            public static class UrlListBeanXX {
                private String url;

                public String getUrl() {
                    return url;
                }

                public void setUrl(String url) {
                    this.url = url;
                }
            }
        }

        /**
         * The selection flag is read through isIs_selected, which gives the bean property name
         * is_selected; it reads false until set.
         */
        public static class FilterWordsBean {
            private String id;
            private boolean is_selected;
            private String name;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public boolean isIs_selected() {
                return is_selected;
            }

            public void setId(String id) {
                this.id = id;
            }

            public void setIs_selected(boolean is_selected) {
                this.is_selected = is_selected;
            }

            public void setName(String name) {
                this.name = name;
            }
        }

        /**
         * Same fields as ImageListBean, but url_list starts empty and toString is overridden.
         */
        public static class CoverImageListBean {
            private int height;
            private String uri;
            private String url;
            private int width;
            private List<UrlListBeanX> url_list = new ArrayList<>();

            public int getHeight() {
                return height;
            }

            public String getUri() {
                return uri;
            }

            public String getUrl() {
                return url;
            }

            public List<UrlListBeanX> getUrl_list() {
                return url_list;
            }

            public int getWidth() {
                return width;
            }

            public void setHeight(int height) {
                this.height = height;
            }

            public void setUri(String uri) {
                this.uri = uri;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public void setUrl_list(List<UrlListBeanX> url_list) {
                this.url_list = url_list;
            }

            public void setWidth(int width) {
                this.width = width;
            }

            @Override
            public String toString() {
                // url_list elements are UrlListBeanX, which does not override toString, so each
                // one prints in Object's default form inside this text.
                return "CoverImageListBean{" +
                        "height=" + height +
                        ", uri='" + uri + '\'' +
                        ", url='" + url + '\'' +
                        ", width=" + width +
                        ", url_list=" + url_list +
                        '}';
            }

            public static class UrlListBeanX {
                private String url;

                public String getUrl() {
                    return url;
                }

                public void setUrl(String url) {
                    this.url = url;
                }
            }
        }

        /**
         * media_id and user_id are long, while follower_count is int and so holds at most
         * Integer.MAX_VALUE.
         */
        public static class UserInfoBean {
            private String avatar_url;
            private String description;
            /**
             * Read through isFollow; it reads false until setFollow is called.
             */
            private boolean follow;
            private int follower_count;
            private String home_page;
            private long media_id;
            private String name;
            private long user_id;

            public String getAvatar_url() {
                return avatar_url;
            }

            public String getDescription() {
                return description;
            }

            public int getFollower_count() {
                return follower_count;
            }

            public String getHome_page() {
                return home_page;
            }

            public long getMedia_id() {
                return media_id;
            }

            public String getName() {
                return name;
            }

            public long getUser_id() {
                return user_id;
            }

            public boolean isFollow() {
                return follow;
            }

            public void setAvatar_url(String avatar_url) {
                this.avatar_url = avatar_url;
            }

            public void setDescription(String description) {
                this.description = description;
            }

            public void setFollow(boolean follow) {
                this.follow = follow;
            }

            public void setFollower_count(int follower_count) {
                this.follower_count = follower_count;
            }

            public void setHome_page(String home_page) {
                this.home_page = home_page;
            }

            public void setMedia_id(long media_id) {
                this.media_id = media_id;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setUser_id(long user_id) {
                this.user_id = user_id;
            }
        }

        /**
         * Same fields as ImageListBean, with url_list likewise null until set. It has no toString
         * override, so DataBean.toString shows it in Object's default form.
         */
        public static class MiddleImageBean {
            private int height;
            private String uri;
            private String url;
            private List<UrlListBean> url_list;
            private int width;

            public int getHeight() {
                return height;
            }

            public String getUri() {
                return uri;
            }

            public String getUrl() {
                return url;
            }

            public List<UrlListBean> getUrl_list() {
                return url_list;
            }

            public int getWidth() {
                return width;
            }

            public void setHeight(int height) {
                this.height = height;
            }

            public void setUri(String uri) {
                this.uri = uri;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public void setUrl_list(List<UrlListBean> url_list) {
                this.url_list = url_list;
            }

            public void setWidth(int width) {
                this.width = width;
            }

            public static class UrlListBean {
                private String url;

                public String getUrl() {
                    return url;
                }

                public void setUrl(String url) {
                    this.url = url;
                }

                @Override
                public String toString() {
                    // This text appears only when a UrlListBean is printed directly or inside a
                    // printed list, since the enclosing MiddleImageBean does not override
                    // toString.
                    return "UrlListBean{" +
                            "url='" + url + '\'' +
                            '}';
                }
            }
        }
    }
}
