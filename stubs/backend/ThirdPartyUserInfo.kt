// Stand-in for the WeChat, QQ and Weibo user-info hosts the login flow asks (api.weixin.qq.com/sns/userinfo,
// graph.qq.com/user/get_user_info, api.weibo.com/2/users/show.json): they answer for the accounts in seed.json whose
// access token and open id match, in each host's error format otherwise.
package backend

import com.google.gson.JsonObject
import com.nx.kv.muserinfo.model.QqInfoItem
import com.nx.kv.muserinfo.model.SinaInfoItem
import com.nx.kv.muserinfo.model.WxInfoItem

object ThirdPartyUserInfo : RouteGroup {
    override fun register(routes: Routes) = with(routes) {
        get("sns/userinfo") { r ->
            val a = account("WX", r.q("openid"), r.q("access_token")) ?: return@get obj("errcode" to 40003, "errmsg" to "invalid openid")
            WxInfoItem(a.str("openid"), a.str("nickname"), a.get("sex").asInt, "zh_CN", a.str("city"), a.str("province"),
                a.str("country"), a.str("headimgurl"), a.str("unionid"), emptyList<String>())
        }
        get("user/get_user_info") { r ->
            val a = account("QQ", r.q("openid"), r.q("access_token"))
            if (a == null || r.q("oauth_consumer_key") == null) return@get obj("ret" to -1, "msg" to "invalid openid")
            QqInfoItem(a.str("nickname"), if (a.get("sex").asInt == 1) "男" else "女", a.str("province"), a.str("city"), a.str("headimgurl"))
        }
        get("2/users/show.json") { r ->
            val a = account("WB", r.q("uid"), r.q("access_token")) ?: return@get obj("error_code" to 21332, "error" to "invalid_access_token")
            // Any sex other than 1 gives "f" in this stub, unlike Weibo, whose gender field also
            // has "n" for an unknown gender.
            SinaInfoItem(a.str("openid")?.filter { it.isDigit() }?.toLongOrNull(), a.str("nickname"), if (a.get("sex").asInt == 1) "m" else "f",
                a.str("province") + " " + a.str("city"), a.str("headimgurl"))
        }
    }

    private fun account(type: String, openId: String?, token: String?): JsonObject? =
        Store.seed.arr("thirdParty").map { it.asJsonObject }
            .firstOrNull { it.str("type") == type && it.str("openid") == openId && it.str("access_token") == token }
}
