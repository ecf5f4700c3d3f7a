<%@ taglib uri="http://java.sun.com/jsp/jstl/fmt" prefix="fmt" %>
<p><fmt:message key="help.productFinder"/></p>
<p><fmt:message key="help.shoppingCart"/></p>
