/*
 * Runs the same browser flow as AllInOne but with a fixed user name, a literal password
 * placeholder and the template "WEEKDAYS", from an instance method. The browser is quit only when
 * an exception escapes; on a normal return it stays open. After each submission it also preselects
 * another template on the page it returns to.
 */
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.openqa.selenium.By;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.firefox.FirefoxDriver;
import org.openqa.selenium.support.ui.Select;

public class FillSheet {
  

  /**
   * Results come only from the side effects in the browser and console output. Any lookup failure
   * propagates to the caller after the driver is quit.
   */
  public void testUntitled() throws Exception {
    FirefoxDriver driver = new FirefoxDriver();    
    try {
    String baseUrl = System.getProperty("erp.url", "https://erp.example/");
    driver.manage().timeouts().implicitlyWait(30, TimeUnit.SECONDS);
    String uName = "JOHN_DOE";   
    driver.get(baseUrl + "OA_HTML/AppsLocalLogin.jsp?langCode=US&username="+uName);

    Calendar cal = Calendar.getInstance();
    String currMonth= new SimpleDateFormat("MMM").format(cal.getTime());
    
    // Last day of the previous month
    cal = Calendar.getInstance();
    cal.set(Calendar.DATE, 1);
    cal.add(Calendar.DATE, -1);
    // Same last-day-of-previous-month step as in AllInOne, giving for example "Feb" when run in
    // March.
    String prevMonth = new SimpleDateFormat("MMM").format(cal.getTime());
    
    driver.findElement(By.id("M__Ida")).sendKeys("YOUR_PASSWORD");
    driver.findElement(By.xpath("//img[@alt='Login']")).click();
    driver.findElement(By.linkText("NUAN India TimeCards")).click();
    driver.findElement(By.id("N73")).click();
    driver.findElement(By.id("HXC_TIMECARD_DIRECT")).click();
    List <WebElement> options = driver.findElements(By.xpath("//select[@id='N32']"));
    
    String opts = options.get(0).getText();
    String [] periods = opts.split("\n");
    
    for(int i=0; i < periods.length; i++){        
    	
    	if(periods[i].contains(currMonth) || periods[i].contains(prevMonth)){        	
    		System.out.println("Executing for Period of  : "+ periods[i]);
        	 System.out.println("Select Latest Period");
             (new Select(driver.findElement(By.id("N32")))).selectByVisibleText(periods[i]);
             
             System.out.println("Select Template");
             (new Select(driver.findElement(By.id("TemplateList")))).selectByVisibleText("WEEKDAYS");         
             
             System.out.println("Select Overwrite");
             if(!driver.findElement(By.name("overwrite")).isSelected()){
            	 driver.findElement(By.name("overwrite")).click();
             }
             System.out.println("Click Go to imporvise template after 10 secs");
             // Waits ten seconds before clicking the image link that applies the template.
             Thread.sleep(10000);
             driver.findElement(By.xpath("//form[@id='DefaultFormName']/table/tbody/tr/td/table[2]/tbody/tr[5]/td/table/tbody/tr[3]/td[2]/table/tbody/tr/td/table/tbody/tr[3]/td[2]/table/tbody/tr/td[7]/a/img")).click();

             System.out.println("Click Save Button ");
             driver.findElement(By.xpath("//img[@title='Save']")).click();
             
             System.out.println("Click Continue Button");
             driver.findElement(By.xpath("//img[@title='Continue']")).click();
             
             System.out.println("Final Click Submit Button");
             driver.findElement(By.xpath("//img[@title='Submit']")).click();         
             
             // Each pass ends back on the timecard page, so the next matching period starts from a
             // fresh form.
             driver.findElement(By.id("HXC_TIMECARD_DIRECT")).click();
             //Ready For Continuing Process
             (new Select(driver.findElement(By.id("TemplateList")))).selectByVisibleText("- US_WEEK DAYS");
    		
    	}       	        
    }
    } catch (Exception e) {
      // The exception is rethrown unchanged after the browser is closed, which the method's throws
      // Exception clause permits.
      driver.quit();
      throw e;
    }
  }
  
}
