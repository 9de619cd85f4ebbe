/*
 * Awards military ranks by score. grantRanks compares the current score with sixteen ascending
 * thresholds, marks each newly passed one in awarded, grants its grenade, armor and health bonus,
 * and queues a MilitaryRank for it. Each new MilitaryRank records its index in pendingRankIds and
 * sets GraphicsUtil.revealCount to 1, so within one call the ids and the objects are queued in the
 * same ascending order. Armor ends capped at 5 and health at 3 after every grant.
 */
package game.logic;

import unnamed.GraphicsUtil;
import unnamed.ObjectList;

/**
 * One awarded rank. Index 0..15 lines up with scores, rankTitles and awarded.
 */
public final class MilitaryRank {
    int rank;
    /**
     * Queue of the MilitaryRank objects made by grantRanks, in award order.
     */
    static ObjectList pendingRanks = new ObjectList();
    /**
     * Rank indices boxed as Integer. The constructor adds each one just before grantRanks queues
     * the object itself.
     */
    static ObjectList pendingRankIds = new ObjectList();
    boolean active;
    // -1 until the rank at that index has been awarded
    public static int[] awarded = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
    static final String[] rankTitles = {"恭喜你!成为 二等兵!奖励手榴弹2颗!", "恭喜你!成为一等兵!奖励手榴弹5颗!", "恭喜你!成为上等兵!奖励手榴弹10颗!", "恭喜你!成为三等军士!奖励手榴弹15颗!", "恭喜你!成为二等军士!奖励手榴弹20颗!", "恭喜你!成为一等军士!奖励手榴弹10颗!防御提升1!", "恭喜你!成为少尉!奖励手榴弹10颗!防御提升1!", "恭喜你!成为中尉!奖励手榴弹10颗!防御提升2!", "恭喜你!成为上尉!奖励手榴弹20颗!防御提升2!", "恭喜你!成为少校!奖励手榴弹20颗!防御提升2!", "恭喜你!成为中校!奖励手榴弹25颗!血量提升1!防御提升1", "恭喜你!成为上校!奖励手榴弹25颗!血量提升1!防御提升2!", "恭喜你!成为少将!奖励手榴弹25颗!血量提升2!防御提升2!", "恭喜你!成为中将!奖励手榴弹25颗!血量提升2!防御提升2!", "恭喜你!成为大将!奖励手榴弹25颗!血量提升2!防御提升2!", "恭喜你!成为五星上将!奖励手榴弹50颗!血量提升3!防御提升5!"};
    /**
     * Thresholds are 1000 for index 0, then 4000 * j for each index j from 1 to 15, which gives
     * 4000 up to 60000.
     */
    static int[] scores = {1000, 4000, 8000, 12000, 16000, 20000, 24000, 28000, 32000, 36000, 40000, 44000, 48000, 52000, 56000, 60000};

    /**
     * Marks this rank active and records its index. grantRanks has already set awarded for that
     * index before constructing.
     */
    public MilitaryRank(int rank) {
        this.rank = rank;
        this.active = true;
        pendingRankIds.add(new Integer(rank));
        GraphicsUtil.revealCount = 1;
    }

    /**
     * Runs only with a player present and only while playerState is 0. One call can grant several
     * ranks when the score has passed more than one threshold. For example, a first call at score
     * 9000 awards ranks 0, 1 and 2, which adds 2 + 5 + 10 = 17 to grenades.
     */
    static void grantRanks() {
        if (GameScreen.player == null) {
            return;
        }
        if (GameScreen.playerState == 0) {
            for (int j = 0; j < 16; j++) {
                // A rank already marked 0 is skipped, so each index is granted at most once even
                // though the loop rescans all sixteen on every call.
                if ((GameScreen.getScore() >= scores[j]) && (awarded[j] == -1)) {
                    awarded[j] = 0;
                    pendingRanks.add(new MilitaryRank(j));
                    switch (j) {
                        case 0:
                            GameScreen.grenades += 2;
                            break;
                        case 1:
                            GameScreen.grenades += 5;
                            break;
                        case 2:
                            GameScreen.grenades += 10;
                            break;
                        case 3:
                            GameScreen.grenades += 15;
                            break;
                        case 4:
                            GameScreen.grenades += 20;
                            break;
                        case 5:
                            GameScreen.grenades += 10;
                            GameScreen.player.armor += 1;
                            // Cases 5 to 8 clamp armor at once. Cases 9 to 15 rely on the clamp
                            // after the switch, which gives the same result.
                            if (GameScreen.player.armor >= 5) {
                                GameScreen.player.armor = 5;
                            }
                            break;
                        case 6:
                            GameScreen.grenades += 10;
                            GameScreen.player.armor += 1;
                            if (GameScreen.player.armor >= 5) {
                                GameScreen.player.armor = 5;
                            }
                            break;
                        case 7:
                            GameScreen.grenades += 10;
                            GameScreen.player.armor += 2;
                            if (GameScreen.player.armor >= 5) {
                                GameScreen.player.armor = 5;
                            }
                            break;
                        case 8:
                            GameScreen.grenades += 20;
                            GameScreen.player.armor += 2;
                            if (GameScreen.player.armor >= 5) {
                                GameScreen.player.armor = 5;
                            }
                            break;
                        case 9:
                            GameScreen.grenades += 20;
                            GameScreen.player.armor += 2;
                            break;
                        case 10:
                            GameScreen.grenades += 25;
                            GameScreen.player.armor += 1;
                            GameScreen.player.health += 1;
                            break;
                        case 11:
                            GameScreen.grenades += 25;
                            GameScreen.player.armor += 2;
                            GameScreen.player.health += 1;
                            break;
                        case 12:
                            GameScreen.grenades += 25;
                            GameScreen.player.armor += 2;
                            GameScreen.player.health += 2;
                            break;
                        case 13:
                            GameScreen.grenades += 25;
                            GameScreen.player.armor += 2;
                            GameScreen.player.health += 2;
                            break;
                        case 14:
                            GameScreen.grenades += 25;
                            GameScreen.player.armor += 2;
                            GameScreen.player.health += 2;
                            break;
                        case 15:
                            GameScreen.grenades += 50;
                            GameScreen.player.armor += 5;
                            GameScreen.player.health += 3;
                    }
                    // Health is clamped to 3, so a health bonus only refills up to 3: at health 2,
                    // rank 12 adds 2 to make 4, which drops to 3. Armor works the same way: armor
                    // 4 plus the 2 from rank 9 gives 6, which is kept at 5.
                    if (GameScreen.player.armor >= 5) {
                        GameScreen.player.armor = 5;
                    }
                    if (GameScreen.player.health >= 3) {
                        GameScreen.player.health = 3;
                    }
                }
            }
        }
    }
}
