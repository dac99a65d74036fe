/*
 * Runs the timecard programs and the Test dialog against the ERP server from stubs/ErpServer.java,
 * which is started once as a child process, and checks the "Submitted timecard" lines that server
 * prints. The static reader erp and the CREDENTIALS file are shared by every test, so each
 * submission test drains the lines that earlier steps left behind. answer() must be called before
 * the program under test, because that program blocks while its dialogs are open.
 */
import static org.junit.Assert.*;

import java.awt.Container;
import java.awt.Window;
import java.io.*;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.*;
import java.util.concurrent.ForkJoinPool;
import javax.swing.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;

public class JobsTest {
	static final File CREDENTIALS = new File("C:\\Temp\\timesheet.txt");
	static BufferedReader erp;

	@BeforeClass
	public static void startErp() throws IOException {
		// Port 0 lets the server choose a free port, and merging stderr into stdout puts all of
		// its output on one reader.
		Process p = new ProcessBuilder("java", "stubs/ErpServer.java", "0").redirectErrorStream(true).start();
		erp = new BufferedReader(new InputStreamReader(p.getInputStream()));
		System.setProperty("erp.url", "http://localhost:" + erp.readLine().replaceAll("\\D", "") + "/");
		System.setProperty("webdriver.gecko.driver", "stubs/geckodriver");
	}

	@AfterClass
	public static void end() {
		// Destroys every descendant of the test JVM, which includes the server started in
		// startErp.
		ProcessHandle.current().descendants().forEach(ProcessHandle::destroy);
		CREDENTIALS.delete();
	}

	@org.junit.Test(timeout = 300000)
	public void firstRunAsksAndStoresCredentialsThenSubmits() throws Exception {
		// Removing the file makes the program take its first-run path, where it asks for
		// credentials in dialogs.
		CREDENTIALS.delete();
		answer("CAROL", "key", "US_WEEK DAYS");
		AllInOne.main(new String[0]);
		assertEquals("CAROL,key,- US_WEEK DAYS", Files.readString(CREDENTIALS.toPath()));
		assertSubmitted("CAROL", "- US_WEEK DAYS");
	}

	@org.junit.Test(timeout = 300000)
	public void laterRunReadsCredentialsWithoutDialog() throws Exception {
		Files.writeString(CREDENTIALS.toPath(), "BOB,pw,WEEKDAYS");
		AllInOne.main(new String[0]);
		assertSubmitted("BOB", "WEEKDAYS");
	}

	@org.junit.Test(timeout = 300000)
	public void fillSheetSubmitsForJohnDoe() throws Exception {
		new FillSheet().testUntitled();
		assertSubmitted("JOHN_DOE", "WEEKDAYS");
	}

	@org.junit.Test(timeout = 60000)
	public void testShowsTheMarkDialog() throws Exception {
		List<String> messages = answer("9");
		Test.main(new String[0]);
		assertEquals(List.of("Please input mark for test 1: "), messages);
	}

	// the ERP stand-in reported submissions since the last call, all for this user and template, in the current or previous month
	static void assertSubmitted(String user, String template) throws IOException {
		// Accepting the previous month as well lets a weekly period that began in the last month
		// match.
		String current = String.format("%tb", LocalDate.now()), previous = String.format("%tb", LocalDate.now().minusMonths(1));
		int n = 0;
		// ready() reads only lines that are already buffered, so the loop never blocks. The lines
		// it reads are consumed and are not seen by later calls.
		for (; erp.ready(); n++) {
			String line = erp.readLine();
			assertTrue(line, line.startsWith("Submitted timecard: user=" + user + " period=") && line.endsWith(" template=" + template + " hours=40")
					&& (line.contains(current) || line.contains(previous)));
		}
		assertTrue(n > 0);
	}

	// answers the next input dialogs with these texts, through their field and OK button; gives their messages
	static List<String> answer(String... texts) {
		List<String> messages = new Vector<>();
		// Runs on the common pool so the test thread can go on to call main, which blocks in the
		// dialog. Returning null makes the lambda a Callable, which is allowed to throw the
		// checked exceptions from sleep and invokeAndWait.
		ForkJoinPool.commonPool().submit(() -> {
			for (String text : texts) {
				JOptionPane pane = null;
				while (pane == null) {
					Thread.sleep(200);
					for (Window w : Window.getWindows())
						if (w.isShowing() && pane == null) pane = find(w, JOptionPane.class);
				}
				JOptionPane shown = pane;
				// Runs on the event dispatch thread. The message is recorded before the click, so
				// it is already in the list when main returns.
				SwingUtilities.invokeAndWait(() -> {
					messages.add((String) shown.getMessage());
					find(shown, JTextField.class).setText(text);
					find(shown, JButton.class).doClick();
				});
			}
			return null;
		});
		return messages;
	}

	static <T> T find(Container c, Class<T> type) {
		for (var child : c.getComponents()) {
			T found = type.isInstance(child) ? type.cast(child) : child instanceof Container k ? find(k, type) : null;
			if (found != null) return found;
		}
		return null;
	}
}
