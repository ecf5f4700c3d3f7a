<%@ taglib uri="http://java.sun.com/jsp/jstl/fmt" prefix="fmt" %>
<p><fmt:message key="help.view"/></p>
<p><fmt:message key="help.edit"/></p>
