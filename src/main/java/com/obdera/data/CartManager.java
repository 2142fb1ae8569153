/*
 * Keeps the shopping cart in memory as a TreeMap of market id to CartItem, and writes each change
 * through CartDao to the local table. The constructor loads the stored cart. addOrUpdateGoods,
 * both deleteGoods forms and deleteMarket change the map and the DAO together. refresh rebuilds
 * goods from server market data, keeps the stored counts, then reloads the whole map from the DAO.
 * The query methods work out kinds, quantities and prices from the map, and getGoodsToSend builds
 * one market's order payload. A separate balance list holds checkout items that callers clear and
 * fill.
 */
package com.obdera.data;

import android.content.Context;

import com.obdera.act.App;
import com.obdera.bean.BalanceItem;
import com.obdera.bean.CartItem;
import com.obdera.bean.CartToSend;
import com.obdera.bean.GoodsInCart;
import com.obdera.bean.GoodsInMarket;
import com.obdera.bean.entity.ECartInfo.MarketInCart;
import com.obdera.db.dao.CartDao;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 类名：购物车数据管理类
 * 描述：管理购物车数据，提供添加替换商品功能
 */

public class CartManager {

    /**
     * Set only by getInstance; the constructor is public, so code that uses new gets a separate
     * manager with its own map.
     */
    private static CartManager instance;

    /**
     * Backing store for the cart; every mutating method here also calls into it.
     */
    private CartDao cartDao;

    /**
     * 购物车集合，以String为key值将购物车分成多个小购物车，一个小购物车代表商家的货物
     */
    private TreeMap<String, CartItem> cartItems;

    /**
     * In memory only: it is never loaded from or written to cartDao.
     */
    private List<BalanceItem> balances;

    /**
     * 获取实例
     *
     * @param context
     * @return
     */
    public static synchronized CartManager getInstance(Context context) {

        // getInstance is synchronized, so two threads can't both see null and each build a manager
        // that loads the cart.
        if (instance == null)
            instance = new CartManager(context);

        return instance;
    }

    public CartManager(Context context) {

        cartDao = new CartDao(context);
        // The first map comes from the DAO, so the cart survives an app restart.
        cartItems = cartDao.getCartItems();
        balances = new ArrayList<>();
    }

    /**
     * 刷新商品数据
     *
     * @param marketInCarts
     */
    public void refresh(List<MarketInCart> marketInCarts) {

        for (MarketInCart market : marketInCarts) {
            for (GoodsInMarket good : market.getGoods()) {

                // The last argument reads the stored count by goods id, so refreshing the server
                // data keeps the quantity already in the cart.
                GoodsInCart goodsInCart = new GoodsInCart(market.getMarketId(), market.getMarketName(),
                        market.getMarketAvatar(), market.getLng(), market.getLat(), good.getId(),
                        good.getName(), good.getAvatar(), good.getPrice(),
                        good.getCostPrice(), good.getMinBuyCount(), good.getMaxBuyCount(),
                        good.getUnit(), good.getSpecification(), good.getRemain(),
                        good.getIfDistrGoods(), good.getDeliveryNeedDay(),
                        market.getCarriage(), market.getShippingFree(),
                        market.getManageType(), market.getDeliveryRange(),
                        getGoodsCountById(good.getId()));

                // Also fills in missing coordinates, puts the goods in the map under its market
                // and writes it to cartDao.
                addOrUpdateGoods(goodsInCart);

                cartDao.insertOrUpdate(goodsInCart);

            }
        }

        // The map is rebuilt from the DAO, so goods that are stored but missing from marketInCarts
        // stay in the cart.
        cartItems.clear();
        cartItems.putAll(cartDao.getCartItems());
    }

    /**
     * 获得购物车商品数据列表
     *
     * @return
     */
    public List<CartItem> getCartItemList() {
        // A new list, so callers can't change the map through it; the CartItem objects are the
        // same ones the map holds.
        return new ArrayList<CartItem>(cartItems.values());
    }

    /**
     * 根据商家id获得购物车商品数据
     *
     * @param marketId
     * @return
     */
    public CartItem getCartItem(String marketId) {
        // null when the market has no goods in the cart.
        return cartItems.get(marketId);
    }

    /**
     * 获得购物车中商品ids
     *
     * @return
     */
    public List<String> getCartGoodsIds() {

        // Ids come out in TreeMap key order: markets by id, then goods by id within each market.
        List<String> ids = new ArrayList<String>();

        for (Map.Entry<String, CartItem> entry : cartItems.entrySet()) {
            for (Map.Entry<String, GoodsInCart> goodsEntry : entry.getValue().getGoodsMap().entrySet()) {
                ids.add(goodsEntry.getValue().getGoodsId());
            }
        }

        return ids;
    }

    /**
     * 获得购物车商品信息，用于提交到服务器
     *
     * @param marketId 商家id
     * @return
     */
    public CartToSend.MarketOrder getGoodsToSend(String marketId) {

        // item is null for a market that is not in the cart, and the getGoodsMap call below then
        // throws, so callers must pass a market that is in the cart.
        CartItem item = cartItems.get(marketId);
        CartToSend.MarketOrder goodsAttributePoster = new CartToSend.MarketOrder();
        goodsAttributePoster.setMarketId(marketId);

        TreeMap<String, GoodsInCart> goodsMap = item.getGoodsMap();

        List<CartToSend.OrderGoodsAttribute> goodsAttributes = new ArrayList<CartToSend.OrderGoodsAttribute>();
        for (Map.Entry<String, GoodsInCart> entry : goodsMap.entrySet()) {
            CartToSend.OrderGoodsAttribute attribute = new CartToSend.OrderGoodsAttribute();
            attribute.setGoodsId(entry.getValue().getGoodsId());
            attribute.setBuyCount(entry.getValue().getCount());
            goodsAttributes.add(attribute);
        }

        goodsAttributePoster.setGoods(goodsAttributes);

        return goodsAttributePoster;
    }

    /**
     * 获得购物车商品
     *
     * @param marketId 商家id
     * @param goodID   商品id
     * @return
     */
    public GoodsInCart getGoods(String marketId, String goodID) {

        GoodsInCart cart = null;

        // null when either the market or the goods is absent.
        if (cartItems.containsKey(marketId))
            cart = cartItems.get(marketId).getGoodsMap().get(goodID);

        return cart;
    }

    /**
     * 添加或者更新购物车商品
     *
     * @param cart
     */
    public void addOrUpdateGoods(GoodsInCart cart) {

        // A 0 in either axis counts as missing, and both axes are replaced; for example lat 0 and
        // lng 116.4 both become the app's current location.
        if (cart.getLat() == 0 || cart.getLng() == 0) {
            cart.setLng(App.getApp().getLocation().getLongitude());
            cart.setLat(App.getApp().getLocation().getLatitude());
        }

        // An existing market gets the goods inserted or replaced by goods id; the market's own
        // fields (name, carriage, avatar) are left as they were.
        if (cartItems.containsKey(cart.getMarketId())) {

            cartItems.get(cart.getMarketId()).getGoodsMap().put(cart.getGoodsId(), cart);

        } else {

            // A new market's CartItem takes its market fields from this first goods.
            CartItem cartItem = new CartItem();
            TreeMap<String, GoodsInCart> goodsMap = new TreeMap<String, GoodsInCart>();
            goodsMap.put(cart.getGoodsId(), cart);
            cartItem.setGoodsMap(goodsMap);
            cartItem.setMarketId(cart.getMarketId());
            cartItem.setMarketName(cart.getMarketName());
            cartItem.setCarriage(cart.getCarriage());
            cartItem.setShippingFree(cart.getShippingFree());
            cartItem.setMarketAvatar(cart.getMarketAvatar());

            cartItems.put(cart.getMarketId(), cartItem);
        }

        // Written in both branches, so memory and DAO agree.
        cartDao.insertOrUpdate(cart);
    }

    /**
     * 删除商品
     *
     * @param cart
     */
    public void deleteGoods(GoodsInCart cart) {

        // A market left with no goods is removed, so lists and counts never show an empty market.
        if (cartItems.containsKey(cart.getMarketId())) {
            cartItems.get(cart.getMarketId()).getGoodsMap().remove(cart.getGoodsId());

            if (cartItems.get(cart.getMarketId()).getGoodsMap().isEmpty())
                cartItems.remove(cart.getMarketId());
        }

        // The DAO delete is keyed by goods id only, and it runs even when the goods was not in
        // memory.
        cartDao.deleteGoods(cart.getGoodsId());
    }

    /**
     * 删除商品
     *
     * @param marketId 商家id
     * @param goodsId  商品id
     */
    public void deleteGoods(String marketId, String goodsId) {

        // Same steps as deleteGoods(GoodsInCart), using the ids directly.
        if (cartItems.containsKey(marketId)) {
            cartItems.get(marketId).getGoodsMap().remove(goodsId);

            if (cartItems.get(marketId).getGoodsMap().isEmpty())
                cartItems.remove(marketId);
        }

        cartDao.deleteGoods(goodsId);
    }

    /**
     * 删除购物车商品
     *
     * @param goods
     */
    public void deleteGoodsAll(List<GoodsInCart> goods) {

        // Each goods goes through deleteGoods, so markets that become empty are dropped as well.
        for (GoodsInCart cart : goods) {
            deleteGoods(cart);
        }
    }

    /**
     * 删除商家下所有商品
     *
     * @param marketId
     */
    public CartItem deleteMarket(String marketId) {

        // The stored rows go first; the result is the removed CartItem, or null if the market was
        // not in memory.
        cartDao.deleteGoodsForMarket(marketId);

        if (cartItems.containsKey(marketId))
            return cartItems.remove(marketId);

        return null;
    }

    /**
     * 获取总共的商品种类数
     *
     * @return
     */
    public int getGoodsTypes() {

        // Counts goods entries, not quantities: two goods with counts 3 and 5 give 2.
        int count = 0;

        for (Map.Entry<String, CartItem> entry : cartItems.entrySet()) {
            count += entry.getValue().getGoodsMap().size();
        }

        return count;
    }

    /**
     * 获取购物车商品商品数量
     *
     * @param goodsId
     * @return
     */
    public int getGoodsCountById(String goodsId) {

        // Reads the DAO, not the map, so no market id is needed.
        return cartDao.getGoodsCount(goodsId);
    }

    /**
     * 获取market下goodsId对应的商品数量
     *
     * @param marketId
     * @param goodsId
     * @return
     */
    public int getGoodsCount(String marketId, String goodsId) {

        // All three checks must pass before the lookup, so a missing market, a null map or a
        // missing goods returns 0.
        if (cartItems.containsKey(marketId) &&
                cartItems.get(marketId).getGoodsMap() != null &&
                cartItems.get(marketId).getGoodsMap().containsKey(goodsId)) {
            return cartItems.get(marketId).getGoodsMap().get(goodsId).getCount();
        }

        return 0;
    }

    /**
     * 获取商家商品总数
     *
     * @param marketId 商家id
     * @return
     */
    public int getGoodsCountForMarket(String marketId) {

        // Sums quantities: counts 3 and 5 give 8, and an unknown market gives 0.
        int count = 0;

        if (cartItems.containsKey(marketId))
            for (Map.Entry<String, GoodsInCart> entry : cartItems.get(marketId).getGoodsMap().entrySet()) {
                count += entry.getValue().getCount();
            }

        return count;
    }

    /**
     * 获取购物车商品总数
     *
     * @return
     */
    public int getGoodsCount() {

        int count = 0;

        for (Map.Entry<String, CartItem> entry : cartItems.entrySet()) {
            // Looks up each market through the id stored in its CartItem and adds that market's
            // quantity total.
            count += getGoodsCountForMarket(entry.getValue().getMarketId());
        }

        return count;
    }

    /**
     * 获取购物车商品总价
     *
     * @param marketId 商家id
     * @return
     */
    public float getGoodsPriceSumForMarket(String marketId) {

        // Sums count × price; for example 3 at 2.5 and 2 at 4.0 give 7.5 + 8.0 = 15.5.
        float sum = 0;

        if (cartItems.containsKey(marketId)) {
            for (Map.Entry<String, GoodsInCart> entry : cartItems.get(marketId).getGoodsMap().entrySet()) {
                sum += entry.getValue().getCount() * entry.getValue().getPrice();
            }
        }

        return sum;
    }

    /**
     * 获取购物车商品总价
     *
     * @return
     */
    public float getGoodsPriceSum() {

        // The same count × price sum taken over every market.
        float sum = 0;

        for (Map.Entry<String, CartItem> entry : cartItems.entrySet()) {
            for (Map.Entry<String, GoodsInCart> goodsEntry : entry.getValue().getGoodsMap().entrySet()) {
                sum += goodsEntry.getValue().getCount() * goodsEntry.getValue().getPrice();
            }
        }

        return sum;
    }

    /**
     * 获取商家下购物车商品
     *
     * @param marketId
     * @return
     */
    public List<GoodsInCart> getGoods(String marketId) {

        List<GoodsInCart> goods = new ArrayList<GoodsInCart>();
        // There is no containsKey check here, so an unknown market id throws; callers must pass a
        // market in the cart.
        for (Map.Entry<String, GoodsInCart> goodsEntry : cartItems.get(marketId).getGoodsMap().entrySet()) {
            goods.add(goodsEntry.getValue());
        }

        return goods;
    }

    /**
     * 获取商家下商品种类数
     *
     * @param marketId
     * @return
     */
    public int getGoodsCount(String marketId) {

        // Number of goods kinds in the market, unlike getGoodsCount(marketId, goodsId), which
        // returns a quantity.
        if (cartItems.containsKey(marketId))
            return cartItems.get(marketId).getGoodsMap().size();

        return 0;
    }

    /**
     * 清空结算项
     */
    public void clearBalance() {
        balances.clear();
    }

    /**
     * 添加结算项
     *
     * @param item
     */
    public void addBalance(BalanceItem item) {
        balances.add(item);
    }

    /**
     * 获取结算项
     */
    public List<BalanceItem> getBalances() {
        // The live list is returned, so changes a caller makes show up here.
        return balances;
    }
}
