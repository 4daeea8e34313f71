/*
 * Turns raw response text into app values. Every public method except getAppHomeTopic and the
 * category helpers goes through getResult to unwrap the envelope. Each then either reads one named
 * field of the result object or binds the result with one shared Gson instance. getAppHomeTopic
 * parses and filters a bare array. The category helpers parse JSON text kept on a category and lay
 * it out in rows of three.
 */
package com.evtavio.ljsc.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.evtavio.ljsc.entities.AppHomeTopic;
import com.evtavio.ljsc.entities.BalanceVo;
import com.evtavio.ljsc.entities.CategoryGroupVo;
import com.evtavio.ljsc.entities.CategoryVo;
import com.evtavio.ljsc.entities.GroupProductList;
import com.evtavio.ljsc.entities.ImprestVo;
import com.evtavio.ljsc.entities.ListResultVo;
import com.evtavio.ljsc.entities.LotteryVo;
import com.evtavio.ljsc.entities.MyGroupListVo;
import com.evtavio.ljsc.entities.OperationResultVo;
import com.evtavio.ljsc.entities.PointVo;
import com.evtavio.ljsc.entities.ProductDetailVo;
import com.evtavio.ljsc.entities.ProductVo;
import com.evtavio.ljsc.entities.RegionModel;
import com.evtavio.ljsc.entities.RegisterOptVo;
import com.evtavio.ljsc.entities.SignInVo;
import com.evtavio.ljsc.entities.UserInfoExtraVo;
import com.evtavio.ljsc.entities.UserInfoVo;
import com.evtavio.ljsc.exceptions.HiDataException;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

/**
 * Reads the shop server's answers. An answer is {"Result": value}; an error is
 * {"Error": {"ErrorCode": n, "Message": "..."}}, thrown as HiDataException. Anything else throws
 * HiDataException with ERROR_RESULT_UNKNOW.
 */
public class DataParser {
	/**
	 * One Gson is shared by all methods, and Gson instances can be used from several threads.
	 */
	private static final Gson gson = new Gson();

	private static JsonElement getResult(String content) throws HiDataException {
		JsonObject json;
		try {
			// Any parse failure, including valid JSON that is not an object such as an array or a
			// number, becomes the same unknown-result error.
			json = JsonParser.parseString(content).getAsJsonObject();
		} catch (Exception e) {
			throw error(HiDataException.ERROR_RESULT_UNKNOW, "数据解析错误");
		}
		// Error is checked before Result, so an answer carrying both throws.
		if (json.has("Error")) {
			JsonObject err = json.getAsJsonObject("Error");
			// If ErrorCode or Message is absent, get returns null and this line throws
			// NullPointerException rather than HiDataException.
			throw error(err.get("ErrorCode").getAsInt(), err.get("Message").getAsString());
		}
		if (!json.has("Result")) {
			throw error(HiDataException.ERROR_RESULT_UNKNOW, "数据解析错误");
		}
		// The result may be a JSON object, array or primitive; each caller converts it to the
		// shape it expects.
		return json.get("Result");
	}

	/**
	 * Builds the exception instead of throwing it, so callers write throw error(...) and the
	 * compiler sees the branch end.
	 */
	private static HiDataException error(int code, String message) {
		HiDataException ex = new HiDataException();
		ex.ErrorCode = code;
		ex.Message = message;
		return ex;
	}

	private static JsonObject getResultObject(String content) throws HiDataException {
		// Throws IllegalStateException rather than HiDataException when Result is not an object.
		return getResult(content).getAsJsonObject();
	}

	private static <T> ListResultVo<T> getList(String content, TypeToken<ListResultVo<T>> type) throws HiDataException {
		// The TypeToken keeps the element type T that erasure would lose, so Data is filled with
		// real items instead of maps.
		return gson.fromJson(getResult(content), type.getType());
	}

	// 首页数据
	public static String AppCategoryTemplateStatus(String content) throws HiDataException {
		// These single-field readers throw NullPointerException when the field is missing, because
		// JsonObject.get returns null.
		return getResultObject(content).get("AppCategoryTemplateStatus").getAsString();
	}

	public static boolean isSupportMQService(String content) throws HiDataException {
		return getResultObject(content).get("IsSupportMQService").getAsBoolean();
	}

	public static boolean IsOpenSupplier(String content) throws HiDataException {
		return getResultObject(content).get("IsOpenSupplier").getAsBoolean();
	}

	public static boolean IsOpenAppPromoteCoupons(String content) throws HiDataException {
		return getResultObject(content).get("IsOpenAppPromoteCoupons").getAsBoolean();
	}

	public static double AppPromoteCouponsAmount(String content) throws HiDataException {
		return getResultObject(content).get("AppPromoteCouponsAmount").getAsDouble();
	}

	public static List<ProductVo> getHomeItems(String content) throws HiDataException {
		// Only the Products field of the result is read; the other fields are read by the separate
		// methods around this one.
		return gson.fromJson(getResultObject(content).get("Products"), new TypeToken<List<ProductVo>>() {
		}.getType());
	}

	public static String getHomeTopicVersion(String content) throws HiDataException {
		return getResultObject(content).get("HomeTopicVersion").getAsString();
	}

	public static String getHomeTopicPath(String content) throws HiDataException {
		return getResultObject(content).get("HomeTopicPath").getAsString();
	}

	public static RegisterOptVo getRegisterOpt(String content) throws HiDataException {
		return gson.fromJson(getResultObject(content).get("RegisterOpt"), RegisterOptVo.class);
	}

	public static boolean IsLoadLoginAddress(String content) throws HiDataException {
		return getResultObject(content).get("IsLoadLoginAddress").getAsBoolean();
	}

	public static SignInVo getHomeSignIn(String content) throws HiDataException {
		// Binds the whole result, unlike the home readers above, which each read one field.
		return gson.fromJson(getResult(content), SignInVo.class);
	}

	/**
	 * The home topics file is a plain array of topics, not wrapped in Result.
	 */
	public static List<AppHomeTopic> getAppHomeTopic(String content) throws HiDataException {
		try {
			// Gson gives null for empty text, so ret.iterator() then throws and the catch turns it
			// into the unknown-result error.
			List<AppHomeTopic> ret = gson.fromJson(content, new TypeToken<List<AppHomeTopic>>() {
			}.getType());
			// The home list has layouts for types 8, 9 and 20 to 24 only; other topics are left out.
			for (Iterator<AppHomeTopic> i = ret.iterator(); i.hasNext();) {
				int type = i.next().type;
				// For example, types 8, 21 and 24 stay, while 10, 19 and 25 are removed.
				if (type != 8 && type != 9 && (type < 20 || type > 24))
					i.remove();
			}
			return ret;
		} catch (Exception e) {
			throw error(HiDataException.ERROR_RESULT_UNKNOW, "数据解析错误");
		}
	}

	// 分类
	public static List<CategoryVo> getAllCategories(String content) throws HiDataException {
		return gson.fromJson(getResult(content), new TypeToken<List<CategoryVo>>() {
		}.getType());
	}

	/**
	 * Parses a category's subCategories text, a JSON array of categories; null or empty gives
	 * an empty list.
	 */
	public static List<CategoryVo> getSubCategories(String subCategories) {
		List<CategoryVo> ret = null;
		// Text that is the JSON literal null also yields null, which the return below turns into
		// an empty list.
		if (subCategories != null && !subCategories.isEmpty()) {
			ret = gson.fromJson(subCategories, new TypeToken<List<CategoryVo>>() {
			}.getType());
		}
		// Never returns null, so callers can call isEmpty and iterate without checks.
		return ret == null ? new ArrayList<CategoryVo>() : ret;
	}

	/**
	 * Groups the children three to a row: first the children without their own children, then,
	 * for each child that has some, its children under its name.
	 */
	public static List<CategoryGroupVo> getChildrenCategories(String subCategories) {
		List<CategoryGroupVo> ret = new ArrayList<CategoryGroupVo>();
		List<CategoryVo> leaves = new ArrayList<CategoryVo>();
		List<CategoryVo> children = getSubCategories(subCategories);
		for (CategoryVo child : children) {
			if (getSubCategories(child.subCategories).isEmpty()) {
				leaves.add(child);
			}
		}
		// Leaves go in first with no name, so they form the top rows without a heading.
		addGroups(ret, null, leaves);
		// The second pass keeps the children's order, so named groups follow their parents' order.
		// For example, 5 leaves and a child B with 2 children give [L1,L2,L3], [L4,L5,null], then
		// [B1,B2,null] named B with ShowName true.
		for (CategoryVo child : children) {
			List<CategoryVo> grandChildren = getSubCategories(child.subCategories);
			if (!grandChildren.isEmpty()) {
				addGroups(ret, child.Name, grandChildren);
			}
		}
		return ret;
	}

	private static void addGroups(List<CategoryGroupVo> groups, String name, List<CategoryVo> items) {
		// Steps by three, and an empty list adds no rows. For example, 7 items give rows starting
		// at 0, 3 and 6, and only Category1 is set in the third row.
		for (int i = 0; i < items.size(); i += 3) {
			CategoryGroupVo group = new CategoryGroupVo();
			// Only the first row of a named group shows the heading; leaf rows never do, because
			// their name is null.
			group.ShowName = name != null && i == 0;
			group.Name = name;
			group.Category1 = items.get(i);
			group.Category2 = i + 1 < items.size() ? items.get(i + 1) : null;
			group.Category3 = i + 2 < items.size() ? items.get(i + 2) : null;
			groups.add(group);
		}
	}

	// 会员
	public static UserInfoExtraVo getUserInfoExtra(String content) throws HiDataException {
		return gson.fromJson(getResult(content), UserInfoExtraVo.class);
	}

	public static BalanceVo getBalance(String content) throws HiDataException {
		return gson.fromJson(getResult(content), BalanceVo.class);
	}

	/**
	 * The Status of LoadPartnership and LoadReturnWallet.
	 */
	public static int getPartnershipProcess(String content) throws HiDataException {
		return getResultObject(content).get("Status").getAsInt();
	}

	public static UserInfoVo getUserInfo(String content) throws HiDataException {
		return gson.fromJson(getResult(content), UserInfoVo.class);
	}

	public static boolean getExistUserNameResult(String content) throws HiDataException {
		return getResultObject(content).get("Exist").getAsBoolean();
	}

	public static ArrayList<RegionModel> getRegions(String content) throws HiDataException {
		return gson.fromJson(getResult(content), new TypeToken<ArrayList<RegionModel>>() {
		}.getType());
	}

	/**
	 * The member's points total from a GetPointList answer.
	 */
	public static String getPoint(String content) throws HiDataException {
		// getAsString also converts a JSON number, so a numeric Points value still comes back as
		// text.
		return getResultObject(content).get("Points").getAsString();
	}

	public static ListResultVo<PointVo> getPoints(String content) throws HiDataException {
		return getList(content, new TypeToken<ListResultVo<PointVo>>() {
		});
	}

	public static boolean getAdvanceOpenResult(String content) throws HiDataException {
		return getResultObject(content).get("Success").getAsBoolean();
	}

	public static ListResultVo<ImprestVo> getImprestList(String content) throws HiDataException {
		return getList(content, new TypeToken<ListResultVo<ImprestVo>>() {
		});
	}

	public static OperationResultVo getOperationResult(String content) throws HiDataException {
		return gson.fromJson(getResult(content), OperationResultVo.class);
	}

	// 商品
	public static ListResultVo<ProductVo> getProducts(String content) throws HiDataException {
		return getList(content, new TypeToken<ListResultVo<ProductVo>>() {
		});
	}

	public static ProductDetailVo getProductDetail(String content) throws HiDataException {
		return gson.fromJson(getResult(content), ProductDetailVo.class);
	}

	// 更多
	public static LotteryVo getLottery(String content) throws HiDataException {
		return gson.fromJson(getResult(content), LotteryVo.class);
	}

	public static List<GroupProductList> getGroupProducts(String content) throws HiDataException {
		return gson.fromJson(getResult(content), new TypeToken<List<GroupProductList>>() {
		}.getType());
	}

	public static MyGroupListVo getMyGroups(String content) throws HiDataException {
		return gson.fromJson(getResult(content), MyGroupListVo.class);
	}
}
