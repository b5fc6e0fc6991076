/*
 * Checks DctService under Robolectric as a bound IDctService, binding afresh before every test so
 * the dictionaries are copied and the user tables exist before any call. Typing is simulated by
 * calling CandidateList again with each longer text, because the service keeps state between
 * calls. In these tests a limit of n gives at most n+2 entries: a leading flag, the top candidate,
 * the typed text, then candidates. sendKeys changes how later text is matched, addUsDb and delUsDb
 * change the learned words, and empty text with a preedit asks for words that followed the
 * previous one.
 */
package com.solmeria.plugin.Russian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solmeria.plugin.IDctService;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DctServiceTest 
{
	// 16 key pairs: з is typed for a doubled с, and ъ is the key of slot 10
	static final String KEYS = "сз" + "--".repeat(9) + "ъ-" + "--".repeat(5);

	/**
	 * Replaced whenever a test rebinds, so later calls go to the newest binding.
	 */
	IDctService dct;

	@Before
	public void bind() 
	{
		dct = bindService();
	}

	// Binds DctService as Android does for the input method.
	static IDctService bindService() 
	{
		DctService service = Robolectric.buildService(DctService.class).create().get();
		// onBind is called directly with the interface's action, so no ServiceConnection is needed
		// before asInterface wraps the binder.
		return IDctService.Stub.asInterface(service.onBind(new Intent("com.solmeria.plugin.IDctService")));
	}

	// Types each text in turn, as the input method asks after every key, and returns the last answer.
	List<String> type(int lim, String... texts) throws Exception 
	{
		// Stays null only when no text is passed; earlier answers are dropped, but the service's
		// state from those calls is kept.
		List<String> r = null;
		for (String t : texts) r = dct.CandidateList("", "", t, lim, false);
		return r;
	}

	void learn(String word, String preedit, int times) throws Exception 
	{
		for (int i = 0; i < times; i++) dct.addUsDb(word, preedit, 1, 0);
	}

	List<String> followers(String preedit) throws Exception 
	{
		// Empty typed text with the previous text as preedit asks for followers, and 5 caps how
		// many come back.
		return dct.CandidateList(preedit, "", "", 5, false);
	}

	@Test
	public void bindCopiesDictionariesAndMakesUserTables() throws Exception 
	{
		for (String db : new String[]{"dcts.db", "dcts1.db", "dcts2.db", "dcts3.db"}) {
			// File.length is 0 for a missing file, so this checks both that each copy exists and
			// that it has content.
			assertTrue(db, RuntimeEnvironment.getApplication().getDatabasePath(db).length() > 0);
		}
		SQLiteDatabase u = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("usdb.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = u.rawQuery("select name from sqlite_master where name like 'usTB%'", null);
		// LIKE matches any name beginning with usTB, so exactly 30 such tables must be made by the
		// bind.
		assertEquals(30, c.getCount());
		c.close();
		u.close();
	}

	@Test
	public void secondBindKeepsUserWords() throws Exception 
	{
		learn("мост", "мост", 1);
		// A second bind over the same files must keep what was learned before it.
		dct = bindService();
		assertEquals("мост", type(2, "мос").get(3));
	}

	@Test
	public void completionReadsEachDictionary() throws Exception 
	{
		// With lim 2 four entries come back: an empty flag, the top candidate, the typed text and
		// one candidate.
		assertEquals(Arrays.asList("", "молоко", "мол", "молоко"), type(2, "мол"));
		assertEquals("город", type(2, "го").get(3));
		assertEquals("книга", type(2, "кни").get(3));
		assertEquals("конверт", type(2, "конв").get(3));
		assertEquals("переход", type(2, "перех").get(3));
	}

	@Test
	public void rareWordsComeAfterTheOthers() throws Exception 
	{
		// With lim 4, three candidates follow the typed text, привет ahead of the two rarer words.
		assertEquals(Arrays.asList("", "привет", "прив", "привет", "привереда", "приверженец"), type(4, "прив"));
	}

	@Test
	public void capitalisedPrefixGivesCapitalisedCandidates() throws Exception 
	{
		assertEquals(Arrays.asList("", "Новый", "Нов", "Новый"), type(2, "Нов"));
	}

	@Test
	public void sendKeysPairsDoubleALetterUnlessTheExtraKeyIsOn() throws Exception 
	{
		assertFalse(type(2, "ра", "раз").contains("рассказ"));
		dct.sendKeys(KEYS);
		// After KEYS, з standing for a doubled с lets раз reach рассказ, and the flag becomes "a".
		assertEquals(Arrays.asList("a", "рассказ", "раз", "рассказ"), type(2, "ра", "раз"));
		dct.sendKeys(KEYS + "1");
		// With a trailing 1, раз is matched as typed and the flag is empty again.
		assertEquals(Arrays.asList("", "разум", "раз", "разум"), type(2, "ра", "раз"));
	}

	@Test
	public void doubledLetterCarriesOnAsTypingGoesOn() throws Exception 
	{
		dct.sendKeys(KEYS);
		// Once з has stood for сс, the longer разказ keeps matching рассказ.
		assertEquals(Arrays.asList("a", "рассказ", "разказ", "рассказ"), type(2, "ра", "раз", "разказ"));
	}

	@Test
	public void capitalDoesNotChangeTheAnswer() throws Exception 
	{
		dct.sendKeys(KEYS);
		assertEquals(Arrays.asList("a", "разум", "разу", "разум"), type(2, "ра", "раз", "разу"));
		dct = bindService();
		dct.sendKeys(KEYS);
		// The capitalised run starts from a fresh binding with KEYS sent again, so only the
		// capital differs from the lowercase run.
		assertEquals(Arrays.asList("a", "Разум", "Разу", "Разум"), type(2, "Ра", "Раз", "Разу"));
	}

	@Test
	public void backspaceBelowTheLastMatchAnswers() throws Exception 
	{
		assertEquals(Arrays.asList("", "привереда", "прив", "привереда"), type(2, "привет", "прив"));
	}

	@Test
	public void wordsRunTogetherAreSplit() throws Exception 
	{
		// новыйдо matches no single word, so it is split into новый дом with flag 2.
		assertEquals(Arrays.asList("2", "новый дом", "новыйдо", "новый дом"), type(2, "новый", "новыйдо"));
		dct.sendKeys(KEYS);
		assertEquals("новый дом", type(2, "новый", "новыйъдо").get(3));
	}

	@Test
	public void firstMissGivesThePreviousList() throws Exception 
	{
		// The first miss, on новыйд, keeps новый as the candidate and gives flag 1.
		assertEquals(Arrays.asList("1", "новый", "новыйд", "новый"), type(2, "новый", "новыйд"));
	}

	@Test
	public void laterMissTriesOneLetterAsWildcard() throws Exception 
	{
		// мох misses first; on мохо one letter becomes a wildcard, so х may stand for л in молоко.
		assertEquals(Arrays.asList("2", "молоко", "мохо", "молоко"), type(2, "мо", "мох", "мохо"));
	}

	@Test
	public void addUsDbLearnsWordsBeforeTheDictionaryMostUsedFirst() throws Exception 
	{
		learn("мост", "мост", 1);
		learn("мотор", "мотор", 2);
		// мотор, learned twice, ranks above мост, learned once, and both precede the dictionary
		// word море.
		assertEquals(Arrays.asList("", "мотор", "мо", "мотор", "мост", "море"), type(4, "мо"));
	}

	@Test
	public void addUsDbWithNoFrequencyLearnsNothing() throws Exception 
	{
		dct.addUsDb("мост", "мост", 0, 0);
		assertFalse(type(2, "мос").contains("мост"));
	}

	@Test
	public void emptyInputPredictsFollowersOfThePreviousWord() throws Exception 
	{
		learn("дом", "новый дом", 1);
		assertEquals(Arrays.asList("0", "0", "дом"), followers("новый "));
		// The period after новый still leaves it as the previous word, and the follower comes back
		// capitalised.
		assertEquals(Arrays.asList("0", "0", "Дом"), followers("Это новый. "));
	}

	@Test
	public void followerListPutsARepeatFirstAndKeepsFive() throws Exception 
	{
		for (String w : new String[]{"дом", "стол", "лес", "хлеб", "город", "мост"}) learn(w, "новый " + w, 1);
		// Six followers with a limit of 5 keep the newest five, newest first, so дом drops out.
		assertEquals(Arrays.asList("0", "0", "мост", "город", "хлеб", "лес", "стол"), followers("новый "));
		learn("хлеб", "новый хлеб", 1);
		// Learning хлеб again moves it to the front without duplicating it.
		assertEquals(Arrays.asList("0", "0", "хлеб", "мост", "город", "лес", "стол"), followers("новый "));
	}

	@Test
	public void delUsDbForgetsAWord() throws Exception 
	{
		learn("мост", "мост", 1);
		// 1 means the word was known and removed.
		assertEquals(1, dct.delUsDb("", "мост"));
		assertFalse(type(2, "мос").contains("мост"));
	}

	@Test
	public void delUsDbOfUnknownWordIsZeroAndKnownLeavesFollowerLists() throws Exception 
	{
		assertEquals(0, dct.delUsDb("", "мост"));
		learn("дом", "новый дом", 1);
		assertEquals(1, dct.delUsDb("", "дом"));
		// Deleting дом also leaves новый with no followers, so only the two leading entries
		// remain.
		assertEquals(Arrays.asList("0", "0"), followers("новый "));
	}

	@Test
	public void getDataGivesTheSettings() throws Exception 
	{
		// Ten strings come back, with two colour codes and two numbers in positions 2 to 5 and the
		// rest empty.
		assertEquals(Arrays.asList("", "", "#395069", "#FFFFFF", "17", "3", "", "", "", ""), dct.GetData());
	}
}
