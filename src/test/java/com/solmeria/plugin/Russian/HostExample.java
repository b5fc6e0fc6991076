package com.solmeria.plugin.Russian;

import com.solmeria.plugin.IDctService;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Plays the input method's part: binds DctService and makes the calls listed in the file named by
// -Dexample.input, one a line: the method's name, then its arguments, separated by tabs.
@RunWith(RobolectricTestRunner.class)
public class HostExample 
{
	@Test
	public void run() throws Exception 
	{
		IDctService dct = DctServiceTest.bindService();
		for (String line : Files.readAllLines(Paths.get(System.getProperty("example.input")))) {
			if (line.equals("")) continue;
			String[] a = line.split("\t", -1);
			Object r = "returned";
			switch (a[0]) {
				case "sendKeys": dct.sendKeys(a[1]); break;
				case "CandidateList": r = dct.CandidateList(a[1], a[2], a[3], Integer.parseInt(a[4]), Boolean.parseBoolean(a[5])); break;
				case "addUsDb": dct.addUsDb(a[1], a[2], Integer.parseInt(a[3]), Integer.parseInt(a[4])); break;
				case "delUsDb": r = dct.delUsDb(a[1], a[2]); break;
				case "GetData": r = dct.GetData(); break;
				default: throw new IllegalArgumentException("unknown call: " + a[0]);
			}
			System.out.println(a[0] + Arrays.asList(a).subList(1, a.length) + " -> " + r);
		}
	}
}
