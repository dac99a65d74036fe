/*
 * Loads a user name, pass key and template from a comma-separated local text file, or prompts for
 * them and writes that file, with access narrowed to the file owner either way. It then drives
 * Firefox through a web login and a timecard page. Each option in the N32 select whose text
 * contains the current or previous month's abbreviation is chosen in turn. For each one it applies
 * the template with overwrite on, then saves, continues and submits, and returns to the timecard
 * page. The browser is quit in a finally block whether the run succeeds or throws.
 */
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.AclEntry;
import java.nio.file.attribute.AclEntryPermission;
import java.nio.file.attribute.AclEntryType;
import java.nio.file.attribute.AclFileAttributeView;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.JOptionPane;

import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.firefox.FirefoxDriver;
import org.openqa.selenium.support.ui.Select;

public class AllInOne {

	/**
	 * Where the file system offers an ACL view, the whole ACL is replaced by one ALLOW entry
	 * giving the owner every permission, so all other entries are dropped. Otherwise the
	 * java.io.File flags are used. Read and write are cleared for everyone first and then granted
	 * to the owner only; the owner-only calls alone would leave other users' bits untouched. The
	 * boolean results of these calls are ignored.
	 */
	private static void restrictToOwner(Path path) throws IOException {
		AclFileAttributeView view = Files.getFileAttributeView(path, AclFileAttributeView.class);
		if (view != null) {
			AclEntry entry = AclEntry.newBuilder()
					.setType(AclEntryType.ALLOW)
					.setPrincipal(view.getOwner())
					.setPermissions(EnumSet.allOf(AclEntryPermission.class))
					.build();
			view.setAcl(Collections.singletonList(entry));
		} else {
			File f = path.toFile();
			f.setReadable(false, false);
			f.setReadable(true, true);
			f.setWritable(false, false);
			f.setWritable(true, true);
		}
	}

	public static void main(String[] args) throws InterruptedException, IOException {
		String uName = "";
		String template = "";
		String passWd = "";
		String fileName = "C:\\Temp\\timesheet.txt";
		
		File vFile = new File(fileName);		
		if(vFile.exists()){
			System.out.println(" File Exists");
			restrictToOwner(Paths.get(fileName));
			// The file has no trailing newline, so the last comma-separated field is exactly the
			// template.
			String content = new String(Files.readAllBytes(Paths.get(fileName)));
			//Parse Data Cred 
			 String[] cred = content.split(",");
			 uName = cred[0];
			 // The pass key is everything between the first and last comma, so it may itself
			 // contain commas. For example, "JOHN,a,b,- WEEKDAYS" yields user JOHN, pass key "a,b"
			 // and template "- WEEKDAYS". The content needs at least two commas, otherwise
			 // substring gets an end below its start and throws.
			 passWd = content.substring(uName.length() + 1, content.lastIndexOf(','));
			 template = cred[cred.length - 1];					
			
		}else{
			//File does not exists. create it
			PrintWriter file = new PrintWriter(fileName,"UTF-8");
			// The ACL is narrowed while the file is still empty, before any credentials are
			// written to it.
			restrictToOwner(Paths.get(fileName));
			uName = 	JOptionPane.showInputDialog("Enter your User name (ex JOHN_DOE): ");			
			passWd = 	JOptionPane.showInputDialog("Enter your Pass Key  {saved under C:Temp:timesheet.txt }: ");			
			template = JOptionPane.showInputDialog("Enter your Fav. Template for WeekDays: ");	
			// showInputDialog returns null on cancel. The writer is closed before the delete so
			// the file handle is released and the empty file can be removed.
			if(uName == null || passWd == null || template == null){
				file.close();
				vFile.delete();
				return;
			}
			// The stored template carries a "- " prefix and is later passed verbatim to
			// selectByVisibleText, so the user types the name without it.
			template = "- "+ template;
			file.write(uName+","+passWd+","+template);
			file.close();

			//Ensure file got created 
			vFile = new File(fileName);
			if(vFile.exists()){
				System.out.println("File Sucesfully Created !!! ");
			}else{
				System.out.println("File Not Created !!! ");
			}
					
		}		

			
			 
        WebDriver driver = new FirefoxDriver();
        try {
        
        //Common Constants
        String baseUrl = System.getProperty("erp.url", "https://erp.example/");
        driver.manage().timeouts().implicitlyWait(30, TimeUnit.SECONDS);
        // The user name is appended to the query string without URL encoding.
        driver.get(baseUrl + "OA_HTML/AppsLocalLogin.jsp?langCode=US&username="+uName);

        Calendar cal = Calendar.getInstance();
        // "MMM" is formatted in the default locale, so it must match the month text shown in the
        // period list.
        String currMonth= new SimpleDateFormat("MMM").format(cal.getTime());
        
        // Last day of the previous month
        cal = Calendar.getInstance();
        // Setting day 1 and then subtracting a day lands on the last day of the previous month.
        // For example, 15 March becomes 1 March and then the end of February, giving "Feb"; in
        // January this rolls back to December.
        cal.set(Calendar.DATE, 1);
        cal.add(Calendar.DATE, -1);
        String prevMonth = new SimpleDateFormat("MMM").format(cal.getTime());
        
        driver.findElement(By.id("M__Ida")).sendKeys(passWd);
        driver.findElement(By.xpath("//img[@alt='Login']")).click();
        driver.findElement(By.linkText("NUAN India TimeCards")).click();
        driver.findElement(By.id("N73")).click();
        driver.findElement(By.id("HXC_TIMECARD_DIRECT")).click();
        // options.get(0) throws if no N32 select is present. getText on the select returns the
        // option labels one per line.
        List <WebElement> options = driver.findElements(By.xpath("//select[@id='N32']"));
        
        String opts = options.get(0).getText();
        String [] periods = opts.split("\n");
        
        for(int i=0; i < periods.length; i++){        
        	
        	// Matching is by substring, so a period whose label names either month is processed,
        	// and each match is handled in a separate pass.
        	if(periods[i].contains(currMonth) || periods[i].contains(prevMonth)){        	
        		System.out.println("Executing for Period of  : "+ periods[i]);
            	 System.out.println("Select Latest Period");
                 (new Select(driver.findElement(By.id("N32")))).selectByVisibleText(periods[i]);
                 
                 System.out.println("Select Template");
                 (new Select(driver.findElement(By.id("TemplateList")))).selectByVisibleText(template);         
                 
                 System.out.println("Select Overwrite");
                 // Clicking toggles the box, so the click is made only when it is unchecked and
                 // leaves it checked.
                 if(!driver.findElement(By.name("overwrite")).isSelected()){
                	 driver.findElement(By.name("overwrite")).click();
                 }
                 System.out.println("Click Go to imporvise template after 10 secs");
                 Thread.sleep(1000);
                 driver.findElement(By.xpath("//form[@id='DefaultFormName']/table/tbody/tr/td/table[2]/tbody/tr[5]/td/table/tbody/tr[3]/td[2]/table/tbody/tr/td/table/tbody/tr[3]/td[2]/table/tbody/tr/td[7]/a/img")).click();

                 System.out.println("Click Save Button ");
                 driver.findElement(By.xpath("//img[@title='Save']")).click();
                 
                 System.out.println("Click Continue Button");
                 driver.findElement(By.xpath("//img[@title='Continue']")).click();
                 
                 System.out.println("Final Click Submit Button");
                 driver.findElement(By.xpath("//img[@title='Submit']")).click();         
                 
                 // Returning to the timecard page lets the next iteration look up N32 and
                 // TemplateList again by id on a fresh page.
                 driver.findElement(By.id("HXC_TIMECARD_DIRECT")).click();
        		
        	}       	        
        }
        
        System.out.println("#################### Execution complete ####################");
        System.out.println("Waiting for few seconds before close");
        // Ten-second pause before the finally block closes the browser.
        Thread.sleep(10000);
        } finally {
        driver.quit();
        }
        
	}

}
