/*
 * Holds a fixed catalogue of wearable items built once, when the class loads, in a static
 * initializer. Each entry is a Wear with back and front drawables, a ClothesType, one of the
 * integer ids declared here, a Gender, a boolean flag and a name string, plus an optional extra
 * drawable. getWear is the only read path. It scans the catalogue and returns a new list of the
 * entries matching a type and gender, in the order they were added.
 */
package com.galtetra.config;

import com.galtetra.entities.Wear;
import com.galtetra.enums.ClothesType;
import com.galtetra.enums.Gender;
import com.pelvelix.R;

import java.util.ArrayList;
import java.util.List;

public class Clothes {
	/**
	 * These ids are all distinct, and each is passed as the id argument of exactly one catalogue
	 * entry. Their declaration order does not match the order in which entries are added.
	 */
	public static final int BABY_SIM_SUITE                 = 1100;
	public static final int BLUE_ONE_PIECE                 = 1105;
	public static final int EASTER_BODYSUITE_BOY           = 1103;
	public static final int RED_POLO                       = 1104;
	public static final int YELLOW_ONE_PIECE               = 1106;
	public static final int SKELETON_SUITE_BOY             = 1403;
	public static final int GREY_SWEATSHIRT                = 1200;
	public static final int NAVY_JEANS                     = 1205;
	public static final int BEAR_AND_SWEATER               = 1202;
	public static final int RED_JUMPSUITE                  = 1204;
	public static final int CLASSIC_SUIT                   = 1301;
	public static final int KITTY_SUITE                    = 1201;
	public static final int VALENTINE_BODYSUITE            = 1107;
	public static final int STYLISH_SUITE                  = 1302;
	public static final int CRISTMAS_SUITE_BOY             = 1402;
	public static final int DRACULA_COSTUME_BOY            = 1404;
	public static final int PINK_SUITE                     = 2202;
	public static final int WHITE_ONE_PIECE                = 2105;
	public static final int MIX_ONE_PIECE                  = 2104;
	public static final int EASTER_BODYSUITE_GIRL          = 2103;
	public static final int MOMMY_BODYSUITE                = 2101;
	public static final int BABY_SIM_SUITE_GIRL            = 2100;
	public static final int PUMPKIN_SUITE_GIRL             = 2403;
	public static final int B_SWEATSHIRT                   = 1203;
	public static final int PINK_ONE_PIECE                 = 2203;
	public static final int RED_COAT                       = 2301;
	public static final int DRESS_WITH_BOW                 = 2204;
	public static final int PINK_DRESS                     = 2207;
	public static final int LEMON_DRESS                    = 2304;
	public static final int COAT_AND_BOW                   = 2302;
	public static final int MARINE_SUITE                   = 2200;
	public static final int SCHOOL_SUITE                   = 2303;
	public static final int EASTER_DRESS                   = 2205;
	public static final int VALENTINE_DRESS                = 2206;
	public static final int CRISTMAS_SUITE_GIRL            = 2402;
	public static final int WITCH_COSTUME_GIRL             = 2404;


	/**
	 * Filled only by the static block below. getWear copies references into a new list but not the
	 * Wear objects themselves, so changing a returned Wear also changes the catalogue entry.
	 */
	private static List<Wear> list = new ArrayList<Wear>();

	static {
		//============BABY BOY=====================
		list.add(new Wear(R.drawable.clothing_b_sweatshirt_back,
				R.drawable.clothing_b_sweatshirt_front,
				ClothesType.OUTFIT,
				Clothes.B_SWEATSHIRT,
				Gender.BOY, true, R.string.b_sweatshirt
		));
		// Entries are added in display order within each section, and getWear keeps that order, so
		// the first matching entry here is the first one returned.
		list.add(new Wear(R.drawable.clothing_yellow_one_piece_back,
				R.drawable.clothing_yellow_one_piece_front,
				ClothesType.UNDERWEAR,
				Clothes.YELLOW_ONE_PIECE,
				Gender.BOY, true, R.string.yellow_one_piece
		));
		list.add(new Wear(R.drawable.clothing_blue_one_piece_back,
				R.drawable.clothing_blue_one_piece_front,
				ClothesType.UNDERWEAR,
				Clothes.BLUE_ONE_PIECE,
				Gender.BOY, true, R.string.blue_one_piece
		));
		list.add(new Wear(R.drawable.clothing_red_polo_back,
				R.drawable.clothing_red_polo_front,
				ClothesType.UNDERWEAR,
				Clothes.RED_POLO,
				Gender.BOY, true, R.string.red_polo
		));
		// This boy entry and the girl Easter bodysuit further down share the same name string but
		// have different drawables and ids.
		list.add(new Wear(R.drawable.clothing_easter_bodysuit_back,
				R.drawable.clothing_easter_bodysuit_front,
				ClothesType.UNDERWEAR,
				Clothes.EASTER_BODYSUITE_BOY,
				Gender.BOY, true, R.string.easter_bodysuit
		));
		// This entry passes an extra hat drawable and also sets a logo. The chained setLogoId
		// returns the Wear itself, so the added object carries the logo, and ClothesSlotAdapter
		// shows the clear back image instead of the normal back.
		list.add(new Wear(R.drawable.clothing_skeleton_back,
				R.drawable.clothing_skeleton_front,
				ClothesType.UNDERWEAR,
				Clothes.SKELETON_SUITE_BOY,
				Gender.BOY, true, R.string.skeleton,
				R.drawable.clothing_skeleton_hat
		).setLogoId(R.drawable.clothing_skeleton_back_clear));
		// The boolean argument is false only here and in the marine suit and both baby sim suit
		// entries; every other entry passes true.
		list.add(new Wear(R.drawable.clothing_grey_sweatshirt_back,
				R.drawable.clothing_grey_sweatshirt_front,
				ClothesType.OUTFIT,
				Clothes.GREY_SWEATSHIRT,
				Gender.BOY, false, R.string.grey_sweatshirt
		));
		list.add(new Wear(R.drawable.clothing_navy_jeans_back,
				R.drawable.clothing_navy_jeans_front,
				ClothesType.OUTFIT,
				Clothes.NAVY_JEANS,
				Gender.BOY, true, R.string.navy_jeans
		));
		list.add(new Wear(R.drawable.clothing_bear_and_sweater_back,
				R.drawable.clothing_bear_and_sweater_front,
				ClothesType.OUTFIT,
				Clothes.BEAR_AND_SWEATER,
				Gender.BOY, true, R.string.bear_and_sweater
		));
		list.add(new Wear(R.drawable.clothing_red_jumpsuit_back,
				R.drawable.clothing_red_jumpsuit_front,
				ClothesType.OUTFIT,
				Clothes.RED_JUMPSUITE,
				Gender.BOY, true, R.string.red_jumpsuit
		));
		list.add(new Wear(R.drawable.clothing_classic_suit_back,
				R.drawable.clothing_classic_suit_front,
				ClothesType.OUTERWEAR,
				Clothes.CLASSIC_SUIT,
				Gender.BOY, true, R.string.classic_suit
		));
		list.add(new Wear(R.drawable.clothing_kitty_suite_back,
				R.drawable.clothing_kitty_suite_front,
				ClothesType.OUTFIT,
				Clothes.KITTY_SUITE,
				Gender.BOY, true, R.string.kitty_suit
		));
		list.add(new Wear(R.drawable.clothing_valentines_suite_back,
				R.drawable.clothing_valentines_suite_front,
				ClothesType.OUTFIT,
				Clothes.VALENTINE_BODYSUITE,
				Gender.BOY, true, R.string.valentines_bodysuit
		));
		list.add(new Wear(R.drawable.clothing_stylish_suit_back,
				R.drawable.clothing_stylish_suit_front,
				ClothesType.OUTERWEAR,
				Clothes.STYLISH_SUITE,
				Gender.BOY, true, R.string.stylish_suit
		));
		// The Christmas entries for boy and girl share one name string but use separate drawables
		// and ids.
		list.add(new Wear(R.drawable.clothing_cristmas_back,
				R.drawable.clothing_cristmas_front,
				ClothesType.COSTUME,
				Clothes.CRISTMAS_SUITE_BOY,
				Gender.BOY, true, R.string.cristmas_suit
		));
		list.add(new Wear(R.drawable.clothing_helloween_back,
				R.drawable.clothing_helloween_front,
				ClothesType.COSTUME,
				Clothes.DRACULA_COSTUME_BOY,
				Gender.BOY, true, R.string.dracula_costume
		));
		//============BABY GIRL=====================
		list.add(new Wear(R.drawable.clothing_pink_suit_back,
				R.drawable.clothing_pink_suit_front,
				ClothesType.OUTFIT,
				Clothes.PINK_SUITE,
				Gender.GIRL, true, R.string.pink_suit
		));
		list.add(new Wear(R.drawable.clothing_white_one_piece_back,
				R.drawable.clothing_white_one_piece_front,
				ClothesType.UNDERWEAR,
				Clothes.WHITE_ONE_PIECE,
				Gender.GIRL, true, R.string.white_one_piece
		));
		// This one-piece is typed OUTFIT, so getWear returns it with outfits and not with the
		// underwear one-pieces.
		list.add(new Wear(R.drawable.clothing_pink_one_piece_back,
				R.drawable.clothing_pink_one_piece_front,
				ClothesType.OUTFIT,
				Clothes.PINK_ONE_PIECE,
				Gender.GIRL, true, R.string.pink_one_piece
		));
		list.add(new Wear(R.drawable.clothing_mix_one_piece_back,
				R.drawable.clothing_mix_one_piece_front,
				ClothesType.UNDERWEAR,
				Clothes.MIX_ONE_PIECE,
				Gender.GIRL, true, R.string.mix_one_piece
		));
		list.add(new Wear(R.drawable.clothing_easter_bodysuit_dress_back,
				R.drawable.clothing_easter_bodysuit_dress_front,
				ClothesType.UNDERWEAR,
				Clothes.EASTER_BODYSUITE_GIRL,
				Gender.GIRL, true, R.string.easter_bodysuit
		));
		list.add(new Wear(R.drawable.clothing_mommys_bodysuit_back,
				R.drawable.clothing_mommys_bodysuit_front,
				ClothesType.UNDERWEAR,
				Clothes.MOMMY_BODYSUITE,
				Gender.GIRL, true, R.string.mommy_bodysuit
		));
				// The pumpkin suit passes a hat drawable but sets no logo, so a tile falls back to
				// its back drawable.
				list.add(new Wear(R.drawable.clothing_pumpkin_back,
				                  R.drawable.clothing_pumpkin_front,
				                  ClothesType.UNDERWEAR,
				                  Clothes.PUMPKIN_SUITE_GIRL,
				                  Gender.GIRL, true, R.string.pumpkin_bodysuite,
				                  R.drawable.clothing_pumpkin_hat
		));
		list.add(new Wear(R.drawable.clothing_pink_dress_back,
				R.drawable.clothing_pink_dress_front,
				ClothesType.OUTFIT,
				Clothes.PINK_DRESS,
				Gender.GIRL, true, R.string.pink_dress
		));
		list.add(new Wear(R.drawable.clothing_dress_with_bow_back,
				R.drawable.clothing_dress_with_bow_front,
				ClothesType.OUTFIT,
				Clothes.DRESS_WITH_BOW,
				Gender.GIRL, true, R.string.dress_with_bow
		));
		list.add(new Wear(R.drawable.clothing_red_coat_back,
				R.drawable.clothing_red_coat_front,
				ClothesType.OUTERWEAR,
				Clothes.RED_COAT,
				Gender.GIRL, true, R.string.red_coat
		));
		list.add(new Wear(R.drawable.clothing_lemon_dress_back,
				R.drawable.clothing_lemon_dress_front,
				ClothesType.OUTERWEAR,
				Clothes.LEMON_DRESS,
				Gender.GIRL, true, R.string.lemon_dress
		));
		list.add(new Wear(R.drawable.clothing_coat_and_bow_back,
				R.drawable.clothing_coat_and_bow_front,
				ClothesType.OUTERWEAR,
				Clothes.COAT_AND_BOW,
				Gender.GIRL, true, R.string.coat_and_bow
		));
		list.add(new Wear(R.drawable.clothing_marine_suit_back,
				R.drawable.clothing_marine_suit_front,
				ClothesType.OUTFIT,
				Clothes.MARINE_SUITE,
				Gender.GIRL, false, R.string.marine_suit
		));
		list.add(new Wear(R.drawable.clothing_school_suit_back,
				R.drawable.clothing_school_suit_front,
				ClothesType.OUTERWEAR,
				Clothes.SCHOOL_SUITE,
				Gender.GIRL, true, R.string.school_suit
		));
		list.add(new Wear(R.drawable.clothing_easter_dress_back,
				R.drawable.clothing_easter_dress_front,
				ClothesType.OUTFIT,
				Clothes.EASTER_DRESS,
				Gender.GIRL, true, R.string.easter_dress
		));
		list.add(new Wear(R.drawable.clothing_valentine_dress_back,
				R.drawable.clothing_valentine_dress_front,
				ClothesType.OUTFIT,
				Clothes.VALENTINE_DRESS,
				Gender.GIRL, true, R.string.valentine_dress
		));
		list.add(new Wear(R.drawable.clothing_cristmas_dress_back,
				R.drawable.clothing_cristmas_dress_front,
				ClothesType.COSTUME,
				Clothes.CRISTMAS_SUITE_GIRL,
				Gender.GIRL, true, R.string.cristmas_suit
		));
		// The witch costume uses a transparent front image, so its look comes from the back
		// drawable and the extra hat drawable.
		list.add(new Wear(R.drawable.clothing_witch_back,
				R.drawable.transparent_bg,
				ClothesType.COSTUME,
				Clothes.WITCH_COSTUME_GIRL,
				Gender.GIRL, true, R.string.witch_costume,
				R.drawable.clothing_witch_hat
		));
		//=========== BOTH ========================
		list.add(new Wear(R.drawable.clothing_baby_sim_suite_european_back,
				R.drawable.clothing_baby_sim_suite_european_front,
				ClothesType.UNDERWEAR,
				Clothes.BABY_SIM_SUITE,
				Gender.BOY, false, R.string.baby_sim_suit
		));
		// The same drawables and name string appear twice because each Wear carries a single
		// gender. A separate entry with its own id is needed for the girl's listing.
		list.add(new Wear(R.drawable.clothing_baby_sim_suite_european_back,
				R.drawable.clothing_baby_sim_suite_european_front,
				ClothesType.UNDERWEAR,
				Clothes.BABY_SIM_SUITE_GIRL,
				Gender.GIRL, false, R.string.baby_sim_suit
		));
	}

	/**
	 * Each call allocates a new list and compares type and gender by reference, which works
	 * because both are enum values. For example, getWear(ClothesType.COSTUME, Gender.GIRL) returns
	 * the Christmas dress, then the witch costume. A pair with no entries gives an empty list,
	 * never null.
	 */
	public static List<Wear> getWear(ClothesType type, Gender gender) {
		List<Wear> result = new ArrayList<Wear>();
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).type == type
					&& list.get(i).gender == gender) {
				result.add(list.get(i));
			}
		}
		return result;
	}
}
